/*
 * Drives a single-player game through key presses, clicks and block right-clicks to check the
 * three ways the GAD crafting screen opens: the G key, a right-click on a crafting table, and a
 * button on the inventory screen. Each case asserts both the open menu on the player and the
 * screen on display, because either can change without the other. The G key toggles the screen,
 * but it leaves the screen open while the search box has focus.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.client.GadCraftingScreen;
import com.soldedor.gad.client.GadInventoryScreen;
import com.soldedor.gad.menu.GadCraftingMenu;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class OpenGadTest extends GameTest {
    @Test
    void gKeyOpensGadAndClosesItUnlessATextBoxHasFocus() {
        SinglePlayerGame.pressKey(KEY_G);
        assertInstanceOf(GadCraftingMenu.class, player.f_36096_);
        assertInstanceOf(GadCraftingScreen.class, screen());

        // Clicking the search box gives it focus, so the next G press must leave the GAD screen
        // open.
        click("Search...");
        SinglePlayerGame.pressKey(KEY_G);
        assertInstanceOf(GadCraftingScreen.class, screen());

        // A click near the window's corner, away from any widget, takes focus from the box, so G
        // then closes the screen and screen() returns null.
        click(5, 5, 0);
        SinglePlayerGame.pressKey(KEY_G);
        assertNull(screen());
    }

    @Test
    void rightClickOnACraftingTableOpensGadWhenConfigured() throws Exception {
        BlockPos table = new BlockPos(2, 64, 0);
        player.m_9236_().setBlock(table, Blocks.f_50091_.defaultBlockState());
        // The block beside the table is not a crafting table, so the right-click reports false and
        // no screen opens.
        assertFalse(SinglePlayerGame.rightClickBlock(new BlockPos(3, 64, 0)));
        assertNull(screen());

        assertTrue(SinglePlayerGame.rightClickBlock(table));
        assertInstanceOf(GadCraftingMenu.class, player.f_36096_);
        assertInstanceOf(GadCraftingScreen.class, screen());

        // Both the screen and the container are closed before the config change, so the next
        // right-click starts again from the player's inventory menu.
        minecraft().m_91152_(null);
        player.closeContainer();
        config("[inventory]\nrightClickCraftingTableOpensGad = false");
        assertFalse(SinglePlayerGame.rightClickBlock(table));
        // With the option off, the right-click reports false and the open menu stays the same
        // object as the player's inventory menu.
        assertSame(player.f_36095_, player.f_36096_);
        assertNull(screen());
    }

    @Test
    void inventoryRecipeButtonOpensGad() {
        SinglePlayerGame.pressKey(KEY_E);
        assertInstanceOf(InventoryScreen.class, screen());
        // One tick passes before the vanilla inventory screen is replaced by GAD's own inventory
        // screen.
        SinglePlayerGame.tick();
        assertInstanceOf(GadInventoryScreen.class, screen());

        // The inventory screen is 176x166, centred in the 640x360 window; the button now sits at (136,33) from its corner.
        click((640 - 176) / 2 + 136 + 2, (360 - 166) / 2 + 33 + 2, 0);
        // Traced through, the click lands at (232 + 138, 97 + 35) = (370, 132), two pixels inside
        // the button, and opens both the GAD screen and its menu.
        assertInstanceOf(GadCraftingScreen.class, screen());
        assertInstanceOf(GadCraftingMenu.class, player.f_36096_);
    }
}
