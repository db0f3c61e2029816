/*
 * Checks GAD's player inventory screen. Pressing E opens GadInventoryScreen, with the armour and
 * offhand slots moved and the crafting grid pushed out of reach. A player tick moves items left in
 * the hidden grid back into the inventory and drops what does not fit. The vanilla screen stays
 * only when both options are off. Every click is a pixel position taken from the centred screen's
 * corner, 1 px inside the slot.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.client.GadInventoryScreen;

import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class InventoryScreenTest extends GameTest {
    // The 176x166 inventory screen centred in the 640x360 window.
    private static final int LEFT = (640 - 176) / 2;
    /**
     * With these sizes LEFT is 232 and TOP is 97.
     */
    private static final int TOP = (360 - 166) / 2;

    private Slot slot(int index) {
        return player.f_36095_.f_38839_.get(index);
    }

    @Test
    void gadInventoryScreenMovesArmourAndOffhandAndShutsTheGrid() {
        give("leather_helmet", 1);
        give("shield", 1);
        give("stick", 1);
        SinglePlayerGame.pressKey(KEY_E);
        assertInstanceOf(GadInventoryScreen.class, screen());
        // The title's right end, its x plus m_92895_("Inventory"), must sit 8 px inside the
        // screen's right edge: 232 + 176 - 8 = 400.
        assertEquals(LEFT + 176 - 8, find("Inventory").x() + minecraft().f_91062_.m_92895_("Inventory"));

        // Hotbar slots are at (8 + 18 * n, 142); the armour column now starts at (36,8), the offhand at (113,62).
        click(LEFT + 9, TOP + 143, 0);
        // Items were given in order, so the helmet sits in hotbar slot 0 and the shield in slot 1;
        // each is picked up and dropped on its moved slot.
        click(LEFT + 37, TOP + 9, 0);
        click(LEFT + 27, TOP + 143, 0);
        click(LEFT + 114, TOP + 63, 0);
        assertTrue(player.m_150109_().m_8020_(39).m_150930_(item("leather_helmet")));
        assertTrue(player.m_150109_().m_8020_(40).m_150930_(item("shield")));
        assertTrue(showsIcon("leather_helmet", LEFT + 36));

        Slot gridSlot = slot(1);
        // At x = -2000 the grid slot lies far outside the window.
        assertEquals(-2000, gridSlot.x);
        click(LEFT + 45, TOP + 143, 0);
        // This click lands at 232 - 2000 + 1, outside the screen, so the stick from hotbar slot 2
        // stays on the cursor and the hidden slot stays empty; the next click puts the stick back.
        click(LEFT + gridSlot.x + 1, TOP + gridSlot.y + 1, 0);
        assertTrue(player.f_36095_.getCarried().m_150930_(item("stick")));
        assertTrue(gridSlot.m_7993_().m_41619_());
        click(LEFT + 45, TOP + 143, 0);

        SinglePlayerGame.pressKey(KEY_ESCAPE);
        // Once the screen closes, slots 5 and 45 are expected back at x 8 and 77, and the stick
        // must not be lost.
        assertEquals(List.of(8, 77), List.of(slot(5).x, slot(45).x));
        assertEquals(1, count("stick"));
    }

    @Test
    void recipeButtonLeavesTheMovedOffhandSlotFreeWhenItDoesNotOpenGad() throws Exception {
        config("[inventory]\nrecipeButtonOpensGad = false");
        give("shield", 1);
        SinglePlayerGame.pressKey(KEY_E);
        click(LEFT + 9, TOP + 143, 0);
        click(LEFT + 114, TOP + 63, 0);
        assertTrue(player.m_150109_().m_8020_(40).m_150930_(item("shield")));
        // The recipe button at (137,34) must keep GadInventoryScreen open when it no longer opens
        // GAD.
        click(LEFT + 137, TOP + 34, 0);
        assertInstanceOf(GadInventoryScreen.class, screen());
    }

    @Test
    void playerTickPutsTheHiddenGridBackAndDropsWhatDoesNotFit() throws Exception {
        // An item put straight into grid slot 1 is moved to the inventory by a single tick.
        slot(1).set(new ItemStack(item("honey_bottle"), 1));
        SinglePlayerGame.tick();
        assertEquals(1, count("honey_bottle"));
        assertTrue(slot(0).m_7993_().m_41619_());

        give("oak_log", 63);
        for (int slot = 1; slot < 36; slot++) {
            // 63 logs plus 35 stacks of stone fill all 36 slots, with room for one more log.
            give("stone", 64);
        }
        slot(2).set(new ItemStack(item("oak_log"), 3));
        // Of the 3 logs in the grid, 1 tops the log stack up to 64 and 2 are dropped.
        SinglePlayerGame.tick();
        assertTrue(slot(2).m_7993_().m_41619_());
        assertEquals(List.of(64, 2), List.of(count("oak_log"), dropped("oak_log")));

        config("[inventory]\nhidePlayerInventoryCraftingGrid = false");
        slot(3).set(new ItemStack(item("oak_log"), 1));
        // With the grid shown, the tick leaves the log where it is.
        SinglePlayerGame.tick();
        assertEquals(1, slot(3).m_7993_().m_41613_());
    }

    @Test
    void playerModelStaysInItsPanelWhenTheGridIsShown() throws Exception {
        config("[inventory]\nhidePlayerInventoryCraftingGrid = false");
        SinglePlayerGame.pressKey(KEY_E);
        assertInstanceOf(GadInventoryScreen.class, screen());
        // The model, 30 px each side of its centre, is centred at x51 in the player panel, clear of the grid at x97.
        assertEquals(List.of(LEFT + 51 - 30), render(0, 0).stream().filter(drawn -> drawn.kind().equals("entity")).map(GuiGraphics.Drawn::x).toList());
    }

    @Test
    void vanillaInventoryScreenStaysWhenBothOptionsAreOff() throws Exception {
        config("[inventory]\nhidePlayerInventoryCraftingGrid = false\nrecipeButtonOpensGad = false");
        SinglePlayerGame.pressKey(KEY_E);
        // The exact class is compared rather than an instance check, so a subclass such as
        // GadInventoryScreen would fail.
        assertEquals(InventoryScreen.class, screen().getClass());
    }
}
