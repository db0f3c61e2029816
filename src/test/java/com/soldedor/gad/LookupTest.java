/*
 * Checks the U key on a hovered item: from the inventory it opens the GAD crafting screen listing
 * the recipes that use the item, R lists the recipes that make it, and clicking another item's
 * icon lists that item's recipes instead.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.client.GadCraftingScreen;

import java.util.List;

import net.minecraft.client.SinglePlayerGame;

import org.junit.jupiter.api.Test;

class LookupTest extends GameTest {
    private static final int KEY_U = 85;

    @Test
    void hoveredItemShowsItsUsesOrRecipesUntilACategoryIsChosen() {
        give("stick", 1);
        SinglePlayerGame.pressKey(KEY_E);
        // The first hotbar slot of the 176x166 inventory screen centred in the 640x360 window is at (8,142).
        render((640 - 176) / 2 + 9, (360 - 166) / 2 + 143);
        SinglePlayerGame.pressKey(KEY_U);
        assertInstanceOf(GadCraftingScreen.class, screen());
        assertEquals(List.of("Torch"), rows());

        click("R");
        assertEquals(List.of("Stick"), rows());

        clickItem("crafting_table");
        assertTrue(rows().containsAll(List.of("Chest", "Crafting Table")));
        // The compass click only has to run without error; nothing is asserted after it.
        clickItem("compass");
    }
}
