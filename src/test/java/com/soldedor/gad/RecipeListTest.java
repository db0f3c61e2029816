/*
 * Opens GAD and checks the recipe list held by its menu, then what the screen shows of that list.
 * The list joins data-pack recipes with vanilla crafting-table recipes converted to counted
 * ingredients, in id-string order, and a config switch leaves the vanilla ones out. The screen
 * cases go through search text, category items, the craftable-only toggle, scrolling, and the
 * favorite star, which writes recipe ids to a file in the game directory.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;

import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RecipeListTest extends GameTest {
    /**
     * Takes the list from the menu the player has open after openGad, so a config change made
     * before the call shows up in the result.
     */
    private List<GadCraftingRecipe> openRecipes() {
        openGad();
        return ((GadCraftingMenu) player.f_36096_).getRecipes();
    }

    @Test
    void listHoldsDataPackAndConvertedVanillaRecipesSortedById() throws Exception {
        List<GadCraftingRecipe> recipes = openRecipes();
        List<String> ids = recipes.stream().map(recipe -> recipe.m_6423_().toString()).toList();
        // Sorting the id strings must leave the list as it is, which holds only if the menu orders
        // recipes by id string.
        assertEquals(ids.stream().sorted().toList(), ids);
        assertTrue(ids.containsAll(List.of("gadtest:diamonds", "minecraft:oak_planks", "minecraft:chest", "minecraft:torch")));

        GadCraftingRecipe diamonds = recipes.get(ids.indexOf("gadtest:diamonds"));
        // The data-pack recipe keeps its own counts per ingredient, 9 and then 1, and is marked as
        // needing a crafting table.
        assertEquals(List.of(9, 1), diamonds.countedIngredients().stream().map(CountedIngredient::count).toList());
        assertTrue(diamonds.requiresCraftingTable());
        GadCraftingRecipe chest = recipes.get(ids.indexOf("minecraft:chest"));
        // The chest's eight planks are folded into one ingredient with a count of 8.
        assertEquals(List.of(8), chest.countedIngredients().stream().map(CountedIngredient::count).toList());
        assertTrue(chest.requiresCraftingTable());
        // A torch fits the 2x2 grid, so unlike the chest it needs no table.
        assertFalse(recipes.get(ids.indexOf("minecraft:torch")).requiresCraftingTable());

        config("[recipes]\nincludeVanillaCraftingTableRecipes = false");
        // With vanilla recipes switched off, only the data-pack recipe is left.
        assertEquals(List.of(new ResourceLocation("gadtest", "diamonds")), openRecipes().stream().map(GadCraftingRecipe::m_6423_).toList());
    }

    @Test
    void searchCategoriesCraftableOnlyAndScrollingFilterTheList() {
        give("oak_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        assertEquals("Diamond", rows().get(0));
        // Scrolling one step down over the first row moves the list so that Birch Planks becomes
        // the first row.
        screen().m_6050_(find("Diamond").x(), find("Diamond").y(), -1.0D);
        assertEquals("Birch Planks", rows().get(0));

        click("Search...");
        type("plank");
        assertTrue(texts().containsAll(List.of("Oak Planks", "Birch Planks")));
        assertFalse(texts().contains("Chest"));
        "plank".chars().forEach(character -> screen().m_7933_(KEY_BACKSPACE, 0, 0));

        // The query was erased with one backspace per typed character, so this filter works on the
        // full list; holding only one oak log, Oak Planks is the one craftable row.
        click("Only craftable: Off");
        assertEquals(List.of("Oak Planks"), rows());
        // Turning the toggle off again restores the full list for the category checks below.
        click("Only craftable: On");

        // Picking the category shown by the iron sword leaves no rows at all.
        clickItem("iron_sword");
        assertEquals(List.of(), rows());
        // The compass category brings back a list that includes Stick.
        clickItem("compass");
        assertTrue(rows().contains("Stick"));
    }

    @Test
    void favoriteStarKeepsTheRecipeInTheFavoritesFile() throws Exception {
        SinglePlayerGame.pressKey(KEY_G);
        click("Oak Planks");
        // The empty star marks the selected recipe as a favorite, which puts its id on a line of
        // gad-favorites.txt.
        click("☆");
        assertTrue(Files.readAllLines(GAME_DIRECTORY.resolve("config/gad-favorites.txt")).contains("minecraft:oak_planks"));
        // Once Oak Planks is a favorite, the nether star category lists it alone.
        clickItem("nether_star");
        assertEquals(List.of("Oak Planks"), rows());

        // The list marks the row with a star too; the button is the rightmost one.
        GuiGraphics.Drawn star = render(0, 0).stream().filter(drawn -> "★".equals(drawn.text())).max(Comparator.comparingInt(GuiGraphics.Drawn::x)).orElseThrow();
        // The filled star is clicked one pixel inside its corner; this removes the favorite, and
        // the id drops out of the file.
        click(star.x() + 1, star.y() + 1, 0);
        assertFalse(Files.readAllLines(GAME_DIRECTORY.resolve("config/gad-favorites.txt")).contains("minecraft:oak_planks"));
        clickItem("compass");
    }
}
