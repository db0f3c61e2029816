/*
 * Checks that ingredients the player lacks can be crafted on the way. Right-clicking an ingredient
 * cell crafts it from what the player holds, and the Craft button chains sub-recipes. A timed
 * craft either runs to its end or stops when its source goes. A sub-recipe chosen in the packet is
 * honoured only with the recursion option on, and the tag selector takes exactly the chosen
 * planks. Each test sets its options through config, fills the inventory and drives the screen
 * before checking item counts.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.recipe.FireworkCraftSelection;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class IngredientCraftTest extends GameTest {
    // The ingredient cells sit right of the list, below the "Ingredients" header.
    private static GuiGraphics.Drawn ingredient(String id) {
        // Only icons at or right of the header's x are searched, which skips the same item drawn
        // further left in the recipe list.
        return icon(id, find("Ingredients").x());
    }

    @Test
    void missingIngredientIsCraftedFromWhatThePlayerHoldsWithARightClick() throws Exception {
        config("[inventory]\nenableRecursiveIngredientCrafting = true");
        give("coal", 1);
        give("oak_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        clickRow("Torch");
        assertTrue(texts().contains("Available"));
        GuiGraphics.Drawn stick = ingredient("stick");
        // The pointer is put 8 px into the icon on each axis, the offset clickIcon uses, so the
        // rendered frame includes that cell's tooltip.
        assertTrue(render(stick.x() + 8, stick.y() + 8).stream().anyMatch(drawn -> drawn.kind().equals("tooltip") && drawn.text().contains("RMB to Craft:")));

        // Button 1 is the right click. 1 log makes 4 planks, and 2 of those make 4 sticks, which
        // leaves 0 logs, 2 planks and 4 sticks.
        clickIcon(stick, 1);
        assertEquals(List.of(0, 2, 4), List.of(count("oak_log"), count("oak_planks"), count("stick")));
        SinglePlayerGame.tick();
        click("Craft");
        // A torch takes 1 coal and 1 stick and gives 4 torches, so the sticks drop from 4 to 3.
        assertEquals(List.of(0, 3, 4), List.of(count("coal"), count("stick"), count("torch")));
    }

    @Test
    void craftButtonMakesARecipeThatOnlyRecursionCanMake() throws Exception {
        config("[inventory]\nenableRecursiveIngredientCrafting = true");
        give("oak_log", 3);
        // The chest is a 3x3 recipe, so a crafting table is placed near the player first.
        place("crafting_table", 2, 64, 0);
        SinglePlayerGame.pressKey(KEY_G);
        clickRow("Crafting Table");
        click("Craft");
        // The table takes 4 planks, made from 1 log, which leaves 2 logs.
        assertEquals(List.of(2, 1), List.of(count("oak_log"), count("crafting_table")));
        SinglePlayerGame.tick();
        clickRow("Chest");
        click("Craft");
        // The chest needs 8 planks, and the 2 remaining logs give exactly 8, so no log or plank is
        // left over.
        assertEquals(List.of(0, 0, 1), List.of(count("oak_log"), count("oak_planks"), count("chest")));
    }

    @Test
    void timedRecursiveCraftRunsItsTimeThenCraftsButIsInterruptedWhenTheSourceIsGone() throws Exception {
        config("[inventory]\nenableRecursiveIngredientCrafting = true\n[crafting_timer]\nenableTimedCrafting = true");
        give("coal", 1);
        give("oak_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        clickRow("Torch");
        clickIcon(ingredient("stick"), 1);
        // The log is taken away right after the timed craft starts, so its source is gone by the
        // next tick.
        stacks("oak_log").get(0).m_41774_(1);
        SinglePlayerGame.tick();
        assertEquals(List.of("Crafting interrupted: ingredients missing"), messages());
        // Cleared so the later assertion sees only messages from the second attempt.
        player.messages.clear();

        give("oak_log", 1);
        SinglePlayerGame.tick();
        clickIcon(ingredient("stick"), 1);
        // 40 ticks are allowed for the timer; the counts must then match those of the untimed
        // right-click test.
        for (int tick = 0; tick < 40; tick++) {
            SinglePlayerGame.tick();
        }
        assertEquals(List.of(), messages());
        assertEquals(List.of(0, 2, 4), List.of(count("oak_log"), count("oak_planks"), count("stick")));
    }

    @Test
    void chosenSubRecipeIsUsedAndRecursionNeedsItsOption() throws Exception {
        give("oak_log", 1);
        give("birch_log", 1);
        openGad();
        // The packet picks birch_planks for ingredient 0 while the player holds only logs; with
        // recursion off this is refused with "Missing items".
        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(new ResourceLocation("minecraft", "stick"), 1, Map.of(), -1, Map.of(),
                Map.of(0, new ResourceLocation("minecraft", "birch_planks")), FireworkCraftSelection.empty(), Map.of()));
        assertEquals(List.of("Missing items"), messages());

        config("[inventory]\nenableRecursiveIngredientCrafting = true");
        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(new ResourceLocation("minecraft", "stick"), 1, Map.of(), -1, Map.of(),
                Map.of(0, new ResourceLocation("minecraft", "birch_planks")), FireworkCraftSelection.empty(), Map.of()));
        // Only birch is used: 1 birch log gives 4 birch planks, and 2 of those make 4 sticks,
        // leaving 2 birch planks and the oak log untouched.
        assertEquals(List.of(1, 0, 2, 4), List.of(count("oak_log"), count("birch_log"), count("birch_planks"), count("stick")));
    }

    @Test
    void tagSelectorTakesExactlyTheChosenPlanks() {
        give("oak_planks", 3);
        give("birch_planks", 3);
        SinglePlayerGame.pressKey(KEY_G);
        clickRow("Crafting Table");
        GuiGraphics.Drawn header = find("Ingredients");
        // The first ingredient cell sits 4 px right of and 18 px below the header text; clicking
        // it opens the tag selector.
        click(header.x() + 4, header.y() + 18, 0);
        assertTrue(texts().contains("Select Item"));
        clickPlus(0);
        // Reset clears the first pick, so the final choice is three of option 1 and one of option
        // 0, the 4 planks the table needs; the counts show option 0 is oak and option 1 is birch.
        click("Reset");
        clickPlus(1);
        clickPlus(1);
        clickPlus(1);
        clickPlus(0);
        click("Done");
        click("Craft");
        assertEquals(List.of(2, 0, 1), List.of(count("oak_planks"), count("birch_planks"), count("crafting_table")));
    }

    // The "+" under the n-th option of the tag selector (the amount's "+" is further down).
    private static void clickPlus(int option) {
        // Keeps each "+" above the Craft label, which leaves out the amount's "+", then orders
        // them left to right and takes the option-th; an index past the last option throws.
        GuiGraphics.Drawn plus = render(0, 0).stream()
                .filter(drawn -> "+".equals(drawn.text()) && drawn.y() < find("Craft").y())
                .sorted(Comparator.comparingInt(GuiGraphics.Drawn::x))
                .toList().get(option);
        click(plus.x() + 1, plus.y() + 1, 0);
    }
}
