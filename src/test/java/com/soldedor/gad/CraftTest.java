package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.registry.GadRecipeSerializers;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Crafting through the GAD screen and through craft packets sent directly.
 */
class CraftTest extends GameTest {
    @Test
    void craftButtonCraftsTheAmountSetWithTheButtonsOrTyped() {
        give("oak_log", 5);
        SinglePlayerGame.pressKey(KEY_G);
        click("Oak Planks");
        // The amount goes 1 → 2 → 3 → 2, so 2 logs are used and 5 - 2 = 3 are left, with 2 × 4 = 8
        // planks.
        click("+");
        click("+");
        click("-");
        click("Craft");
        assertEquals(3, count("oak_log"));
        assertEquals(8, count("oak_planks"));

        // Three more logs give 12 planks, so 0 logs and 8 + 12 = 20 planks.
        setAmount(3);
        click("Craft");
        assertEquals(0, count("oak_log"));
        assertEquals(20, count("oak_planks"));
    }

    @Test
    void missingItemsAndUnknownRecipesAreRefused() {
        give("oak_log", 1);
        openGad();
        sendCraft("minecraft:stick", 1);
        sendCraft("gadtest:no_such_recipe", 1);
        // Each refusal adds one message in order, and nothing is used up.
        assertEquals(List.of("Missing items", "Invalid recipe"), messages());
        assertEquals(1, count("oak_log"));
        assertEquals(0, count("stick"));
    }

    @Test
    void largeRecipesNeedACraftingTableInRangeAndInSight() throws Exception {
        // A chest takes 8 planks; after three chests 40 - 24 = 16 are left.
        give("oak_planks", 40);
        openGad();
        sendCraft("minecraft:chest", 1);
        assertEquals(List.of("A crafting table is required nearby"), messages());
        SinglePlayerGame.pressKey(KEY_G);
        SinglePlayerGame.pressKey(KEY_G);
        click("Chest");
        assertTrue(texts().contains("Requires a crafting table"));

        // The player's eyes are at (0.5, 65.62, 0.5): a table 3 blocks away, behind stone, then a free one 7 blocks away.
        place("crafting_table", 3, 64, 0);
        place("stone", 2, 64, 0);
        place("stone", 2, 65, 0);
        place("crafting_table", 0, 65, 7);
        // With default options, the near table is blocked by stone and the free one is out of
        // range, so nothing is crafted.
        sendCraft("minecraft:chest", 1);
        assertEquals(40, count("oak_planks"));

        // Each config call replaces the whole file. Options not named here are back at their
        // defaults.
        config("[recipes]\ncraftingTableSearchRange = 8.0");
        sendCraft("minecraft:chest", 1);
        assertEquals(1, count("chest"));

        // The range is back at its default here, so only the table 3 blocks away behind stone can
        // count.
        config("[recipes]\nrequireCraftingTableLineOfSight = false");
        player.m_9236_().setBlock(new BlockPos(0, 65, 7), Blocks.AIR.defaultBlockState());
        sendCraft("minecraft:chest", 1);
        assertEquals(2, count("chest"));

        player.m_9236_().setBlock(new BlockPos(3, 64, 0), Blocks.AIR.defaultBlockState());
        // No table is left, so this craft shows that the option alone lifts the requirement.
        config("[recipes]\nrequireCraftingTableForLargeRecipes = false");
        sendCraft("minecraft:chest", 1);
        assertEquals(3, count("chest"));
        assertEquals(16, count("oak_planks"));
    }

    @Test
    void craftingTableStraightAboveTheEyesIsInRange() throws Exception {
        give("oak_planks", 16);
        openGad();
        // This table is more than 5 blocks straight above the eyes, and the first craft still
        // succeeds under the default range.
        place("crafting_table", 0, 71, 0);
        sendCraft("minecraft:chest", 1);
        config("[recipes]\ncraftingTableSearchRange = 1.0");
        // The block starts at y 66, only 0.38 above the eyes at 65.62, so a range of 1.0 reaches
        // it.
        place("crafting_table", 0, 66, 0);
        sendCraft("minecraft:chest", 1);
        assertEquals(2, count("chest"));
    }

    @Test
    void gadRecipeSurvivesItsNetworkForm() throws Exception {
        openGad();
        // The cast needs the menu opened by openGad.
        GadCraftingRecipe recipe = ((GadCraftingMenu) player.f_36096_)
                .getRecipe(new ResourceLocation("gadtest", "diamonds")).orElseThrow();
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The recipe is written and then read back from the same buffer, so the copy holds only
        // what the network form carries.
        GadRecipeSerializers.GAD_CRAFTING.get().m_6178_(buffer, recipe);
        GadCraftingRecipe copy = GadRecipeSerializers.GAD_CRAFTING.get().m_8005_(recipe.m_6423_(), buffer);

        assertEquals(List.of(9, 1), copy.countedIngredients().stream().map(CountedIngredient::count).toList());
        assertTrue(copy.countedIngredients().get(1).ingredient().test(new ItemStack(item("birch_planks"))));
        assertEquals(2, copy.m_8043_(null).m_41613_());
        assertTrue(copy.m_8043_(null).m_150930_(item("diamond")));
        assertTrue(copy.requiresCraftingTable());
        // The 60 ticks are expected only once timed crafting is enabled.
        config("[crafting_timer]\nenableTimedCrafting = true");
        assertEquals(60, copy.getEffectiveCraftTimeTicks());
    }
}
