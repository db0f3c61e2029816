/*
 * Covers GAD's special recipe families, whose results depend on the inputs' own data: dyed armour
 * and boxes, decorated pots, firework parts, stew, tipped arrows, shields, banners, maps, books
 * and repairs. Each case gives the player items and looks up the listed recipe by an id prefix,
 * which opens GAD first. It then sends a craft packet with the choices a player would make: dye
 * counts, a shulker slot, tag picks per slot, firework settings and repair slots. The assertions
 * check what was taken from the inventory and what data the result carries.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.recipe.FireworkCraftSelection;

import java.util.List;
import java.util.Map;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.junit.jupiter.api.Test;

// Each family is listed from what the inventory holds when GAD opens, then crafted with its selections.
class SpecialRecipeTest extends GameTest {
    /**
     * Dye ids used as keys in the dye and firework colour maps sent with a craft.
     */
    private static final ResourceLocation RED_DYE = new ResourceLocation("minecraft", "red_dye");
    private static final ResourceLocation BLUE_DYE = new ResourceLocation("minecraft", "blue_dye");

    /**
     * Returns the first listed id that starts with the prefix, or fails the test. In these cases
     * the slot number in a suffix matches where the source item was given; for example, the star
     * given third is found as slot_2.
     */
    private ResourceLocation recipe(String idPrefix) {
        openGad();
        return ((GadCraftingMenu) player.f_36096_).getRecipes().stream()
                .map(recipe -> recipe.m_6423_())
                .filter(id -> id.toString().startsWith(idPrefix))
                .findFirst().orElseThrow(() -> new AssertionError("not listed: " + idPrefix));
    }

    /**
     * Sends the craft straight to the server with an amount of 1, without going through the
     * screen; the Map.of() between the tag picks and the firework settings is the same in every
     * case here.
     */
    private static void craft(ResourceLocation recipeId, Map<ResourceLocation, Integer> dyes, int shulkerSlot,
                              Map<Integer, Map<ResourceLocation, Integer>> tags, FireworkCraftSelection firework, Map<Integer, Integer> repair) {
        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(recipeId, 1, dyes, shulkerSlot, tags, Map.of(), firework, repair));
    }

    /**
     * A craft with no choices: -1 picks no shulker slot, and every selection is empty.
     */
    private static void craft(ResourceLocation recipeId) {
        craft(recipeId, Map.of(), -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
    }

    private static CompoundTag nbt(String snbt) {
        return TagParser.parseTag(snbt);
    }

    @Test
    void leatherDye() {
        give("leather_helmet", 1);
        give("red_dye", 1);
        give("blue_dye", 2);
        // One red and one blue dye are chosen, so one of each is taken and one of the two blue
        // dyes is left.
        craft(recipe("gad:leather_dye/slot_0_leather_helmet"), Map.of(RED_DYE, 1, BLUE_DYE, 1), -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
        assertEquals(List.of(0, 1), List.of(count("red_dye"), count("blue_dye")));
        // Only checks that the helmet now holds a colour under its display tag; the mixed value
        // itself is not pinned down.
        assertTrue(stacks("leather_helmet").get(0).m_41737_("display").m_128425_("color", 99));
    }

    @Test
    void shulkerBoxDye() {
        give("shulker_box", 1, "{BlockEntityTag:{Items:[{Slot:0b,id:\"minecraft:stick\",Count:1b}]}}");
        give("blue_dye", 1);
        // Slot 0 picks the box to dye; the plain box and the dye are both used up, and the blue
        // box keeps the contents tag unchanged.
        craft(recipe("gad:shulker_box_dye"), Map.of(BLUE_DYE, 1), 0, Map.of(), FireworkCraftSelection.empty(), Map.of());
        assertEquals(List.of(0, 0), List.of(count("shulker_box"), count("blue_dye")));
        assertEquals(nbt("{BlockEntityTag:{Items:[{Slot:0b,id:\"minecraft:stick\",Count:1b}]}}"), stacks("blue_shulker_box").get(0).m_41783_());
    }

    @Test
    void shulkerBoxPreviewShowsWhatTheBoxHoldsNow() {
        give("shulker_box", 1, "{BlockEntityTag:{Items:[{Slot:0b,id:\"minecraft:stick\",Count:1b}]}}");
        give("blue_dye", 1);
        SinglePlayerGame.pressKey(KEY_G);
        // The box's tag is changed after the screen opened, so the preview passes only if it reads
        // the box as it is now.
        stacks("shulker_box").get(0).m_41751_(nbt("{BlockEntityTag:{Items:[{Slot:0b,id:\"minecraft:diamond\",Count:1b}]}}"));
        // The detail panel's result, right of the list, with no box chosen yet.
        assertEquals(nbt("{BlockEntityTag:{Items:[{Slot:0b,id:\"minecraft:diamond\",Count:1b}]}}"), icon("blue_shulker_box", 300).stack().m_41783_());
    }

    @Test
    void decoratedPot() {
        give("brick", 2);
        give("angler_pottery_sherd", 3);
        ResourceLocation brick = new ResourceLocation("minecraft", "brick");
        ResourceLocation angler = new ResourceLocation("minecraft", "angler_pottery_sherd");
        // The tag picks go by pot face in order: brick, sherd, sherd, brick. This takes both
        // bricks and two of the three sherds.
        craft(recipe("gad:decorated_pot"), Map.of(), -1, Map.of(0, Map.of(brick, 1), 1, Map.of(angler, 1), 2, Map.of(angler, 1), 3, Map.of(brick, 1)),
                FireworkCraftSelection.empty(), Map.of());
        assertEquals(List.of(0, 1), List.of(count("brick"), count("angler_pottery_sherd")));
        // The sherds list on the pot keeps the same face order as the picks.
        assertEquals(nbt("{BlockEntityTag:{id:\"minecraft:decorated_pot\",sherds:[\"minecraft:brick\",\"minecraft:angler_pottery_sherd\",\"minecraft:angler_pottery_sherd\",\"minecraft:brick\"]}}"),
                stacks("decorated_pot").get(0).m_41783_());
    }

    @Test
    void fireworkStar() {
        give("gunpowder", 1);
        give("red_dye", 1);
        give("gold_nugget", 1);
        give("diamond", 1);
        // Red is the colour and the fifth argument is the shape, 2 here, paid for by the gold
        // nugget; the first flag is the trail, paid for by the diamond, and all four inputs are
        // used up.
        craft(recipe("gad:firework_star"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(RED_DYE, 1), Map.of(), Map.of(), 1, 2, true, false), Map.of());
        assertEquals(List.of(0, 0, 0, 0), List.of(count("gunpowder"), count("red_dye"), count("gold_nugget"), count("diamond")));
        assertEquals(nbt("{Explosion:{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:2b,Trail:1b}}"), stacks("firework_star").get(0).m_41783_());
    }

    @Test
    void fireworkCraftsLackingAnInputTakeNothing() {
        give("gunpowder", 1);
        give("red_dye", 1);
        give("firework_star", 1, "{Explosion:{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:0b}}");
        give("paper", 1);
        // A large ball without a fire charge, a fade with a blue dye the player lacks, a rocket short of gunpowder, one with no star in slot 0.
        craft(recipe("gad:firework_star"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(RED_DYE, 1), Map.of(), Map.of(), 1, 1, false, false), Map.of());
        craft(recipe("gad:firework_star_fade/slot_2"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(), Map.of(RED_DYE, 1, BLUE_DYE, 1), Map.of(), 1, 0, false, false), Map.of());
        craft(recipe("gad:firework_rocket"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(), Map.of(), Map.of(2, 1), 2, 0, false, false), Map.of());
        craft(recipe("gad:firework_rocket"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(), Map.of(), Map.of(0, 1), 1, 0, false, false), Map.of());
        // Each of the four crafts is refused as a whole, so every given item is still there at
        // count 1; nothing is taken in part.
        assertEquals(List.of(1, 1, 1, 1), List.of(count("gunpowder"), count("red_dye"), count("firework_star"), count("paper")));
    }

    @Test
    void fireworkStarFade() {
        give("firework_star", 1, "{Explosion:{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:0b}}");
        give("blue_dye", 1);
        // The star given first is slot_0; the blue dye is used up, and the fade colour is added to
        // its Explosion tag, which keeps the colours and type it had.
        craft(recipe("gad:firework_star_fade/slot_0"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(), Map.of(BLUE_DYE, 1), Map.of(), 1, 0, false, false), Map.of());
        assertEquals(0, count("blue_dye"));
        assertEquals(nbt("{Explosion:{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:0b,FadeColors:[I;" + DyeColor.BLUE.m_41070_() + "]}}"),
                stacks("firework_star").get(0).m_41783_());
    }

    @Test
    void fireworkRocketCarriesTheOnlyStarItTakes() {
        give("paper", 1);
        give("gunpowder", 2);
        give("firework_star", 1, "{Explosion:{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:1b}}");
        // A flight of 2 uses both gunpowder together with the star at inventory slot 2 (paper 0,
        // gunpowder 1), and the one craft yields 3 rockets.
        craft(recipe("gad:firework_rocket"), Map.of(), -1, Map.of(), new FireworkCraftSelection(Map.of(), Map.of(), Map.of(2, 1), 2, 0, false, false), Map.of());
        assertEquals(List.of(0, 0, 0, 3), List.of(count("paper"), count("gunpowder"), count("firework_star"), count("firework_rocket")));
        // The star's Explosion compound is copied into the rocket's list unchanged.
        assertEquals(nbt("{Fireworks:{Flight:2b,Explosions:[{Colors:[I;" + DyeColor.RED.m_41070_() + "],Type:1b}]}}"), stacks("firework_rocket").get(0).m_41783_());
    }

    @Test
    void suspiciousStewTakesItsInputsForEachStew() {
        give("bowl", 2);
        give("brown_mushroom", 2);
        give("red_mushroom", 2);
        give("poppy", 2);
        SinglePlayerGame.pressKey(KEY_G);
        // Crafts through the screen rather than a packet: the poppy variant with an amount of 2
        // takes one bowl, both mushrooms and one poppy for each stew.
        clickRow("Suspicious Stew (Poppy)");
        setAmount(2);
        click("Craft");
        assertEquals(List.of(0, 0, 0, 0, 2), List.of(count("bowl"), count("brown_mushroom"), count("red_mushroom"), count("poppy"), count("suspicious_stew")));
        CompoundTag effect = stacks("suspicious_stew").get(0).m_41783_().m_128437_("Effects", 10).getCompound(0);
        assertEquals(100, effect.m_128451_("EffectDuration"));
    }

    @Test
    void tippedArrows() {
        give("arrow", 9);
        give("lingering_potion", 1, "{Potion:\"minecraft:poison\"}");
        // The potion is slot_1, with the arrows at slot 0; one craft turns 8 arrows and the potion
        // into 8 tipped arrows, leaving 1 of the 9 arrows.
        craft(recipe("gad:tipped_arrows/slot_1"));
        assertEquals(List.of(1, 0, 8), List.of(count("arrow"), count("lingering_potion"), count("tipped_arrow")));
        assertEquals("minecraft:poison", stacks("tipped_arrow").get(0).m_41783_().getString("Potion"));
    }

    @Test
    void shieldDecorationTakesShieldAndBanner() {
        give("shield", 1);
        give("red_banner", 1, "{BlockEntityTag:{Patterns:[{Pattern:\"cr\",Color:11}]}}");
        // The suffix names the shield slot and the banner slot; the banner is used up and its
        // patterns move to the shield.
        craft(recipe("gad:shield_decoration/shield_0_banner_1"));
        assertEquals(0, count("red_banner"));
        // Besides the copied patterns, the shield gets a Base from the banner's red colour.
        assertEquals(nbt("{BlockEntityTag:{Patterns:[{Pattern:\"cr\",Color:11}],Base:" + DyeColor.RED.m_41060_() + "}}"), stacks("shield").get(0).m_41783_());
    }

    @Test
    void bannerDuplicationKeepsTheSource() {
        give("white_banner", 1, "{BlockEntityTag:{Patterns:[{Pattern:\"cr\",Color:14}]}}");
        give("white_banner", 1);
        // slot_0 is the patterned banner; the blank banner takes on its patterns while the source
        // is kept, so the two stack as one stack of 2.
        craft(recipe("gad:banner_duplication/slot_0"));
        assertEquals(List.of(2), stacks("white_banner").stream().map(ItemStack::m_41613_).toList());
        assertEquals(nbt("{BlockEntityTag:{Patterns:[{Pattern:\"cr\",Color:14}]}}"), stacks("white_banner").get(0).m_41783_());
    }

    @Test
    void mapCloningKeepsTheSource() {
        give("filled_map", 1, "{map:5}");
        give("map", 1);
        // The blank map is used and the filled map is kept, which gives two filled maps that share
        // id 5.
        craft(recipe("gad:map_cloning/slot_0"));
        assertEquals(List.of(0, 2), List.of(count("map"), count("filled_map")));
        assertEquals(List.of(5), stacks("filled_map").stream().map(MapItem::m_151131_).distinct().toList());
    }

    @Test
    void mapExtendingMakesANewScaledMap() {
        // Saves map data in the level before the filled map with id 0 is given, so that map refers
        // to data that exists.
        player.m_9236_().m_142325_(MapItem.m_42848_(player.m_9236_().m_7354_()), new MapItemSavedData(0, 0, (byte) 0, false));
        give("filled_map", 1, "{map:0}");
        give("paper", 8);
        ResourceLocation extending = recipe("gad:map_extending/slot_0");
        // Renders the screen once between listing the recipe and crafting it, so both happen
        // before the craft asks for a map id.
        render(0, 0);
        craft(extending);
        assertEquals(List.of(0, 1), List.of(count("paper"), count("filled_map")));
        // Listing and showing the recipe take no map id: the craft takes the next one.
        Integer newId = MapItem.m_151131_(stacks("filled_map").get(0));
        // Id 0 belongs to the source, which is used up along with all 8 papers, so the craft takes
        // id 1 for the new map.
        assertEquals(1, newId);
        assertEquals(1, MapItem.m_42853_(stacks("filled_map").get(0), player.m_9236_()).f_77890_);
    }

    @Test
    void bookCloningCopiesTheNextGeneration() {
        give("written_book", 1, "{title:\"Notes\",author:\"Me\",generation:0,pages:[\"hi\"]}");
        give("writable_book", 1);
        // The writable book is taken; the copy is written with generation 1, and the original
        // keeps generation 0.
        craft(recipe("gad:book_cloning/slot_0"));
        assertEquals(0, count("writable_book"));
        assertEquals(List.of(0, 1), stacks("written_book").stream().map(book -> book.m_41783_().m_128451_("generation")).toList());
    }

    @Test
    void repairJoinsDurabilityAndKeepsOnlyCurses() {
        give("iron_pickaxe", 1, "{Damage:200}");
        give("iron_pickaxe", 1, "{Damage:150,Enchantments:[{id:\"minecraft:vanishing_curse\",lvl:1s},{id:\"minecraft:unbreaking\",lvl:3s}]}");
        // The repair map picks inventory slots 0 and 1, one item from each.
        craft(recipe("gad:repair_item/iron_pickaxe"), Map.of(), -1, Map.of(), FireworkCraftSelection.empty(), Map.of(0, 1, 1, 1));
        ItemStack repaired = stacks("iron_pickaxe").get(0);
        int maxDamage = repaired.m_41720_().m_41462_();
        assertEquals(1, count("iron_pickaxe"));
        // The two remaining durabilities are added, plus 5% of the maximum, then turned back into
        // damage with a floor of 0; for an iron pickaxe with a maximum of 250 this is 250 - (50 +
        // 100 + 12) = 88.
        assertEquals(Math.max(0, maxDamage - ((maxDamage - 200) + (maxDamage - 150) + maxDamage * 5 / 100)), repaired.m_41773_());
        // Only the curse is kept; unbreaking is dropped from the result.
        assertEquals(nbt("{Enchantments:[{id:\"minecraft:vanishing_curse\",lvl:1s}]}").get("Enchantments"), repaired.m_41783_().get("Enchantments"));
    }
}
