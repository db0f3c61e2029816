/*
 * Checks the manual crafting grid. A cell is filled by clicking it and then an inventory option, a
 * right click empties it, and Manual Craft crafts the matching vanilla recipe. The server refuses
 * grids that match no recipe or that arrive while manual mode is off. Packets are also sent
 * straight to the server to check which results are dropped when the inventory is full.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.ManualCraftGadRecipePacket;

import io.github.edwar.packrat.inventory.PackratInventoryManager;
import io.github.edwar.packrat.player.PackratCapabilities;

import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ManualCraftTest extends GameTest {
    // The GAD screen is centred in the 640x360 window: its manual grid's first cell is at (340,103), cells 20 px apart.
    private static void clickCell(int cell, int gridSize, int button) {
        // cell % gridSize is the column and cell / gridSize the row, each clicked 1 px inside its
        // cell; cell 4 of a 3x3 grid is column 1, row 1, clicked at (361,124).
        click(341 + cell % gridSize * 20, 104 + cell / gridSize * 20, button);
    }

    // An item among the inventory options, under the "Inventory" header below the grid.
    private static void clickOption(String id) {
        GuiGraphics.Drawn header = find("Inventory");
        // Takes the first match in draw order, not in position, among icons below the header and
        // not left of it.
        clickIcon(render(0, 0).stream()
                .filter(drawn -> drawn.kind().equals("item") && drawn.y() > header.y() && drawn.x() >= header.x() && drawn.stack().m_150930_(item(id)))
                .findFirst().orElseThrow(), 0);
    }

    private static void openManualGrid() {
        SinglePlayerGame.pressKey(KEY_G);
        // The crafting-table icon at x 500 or further right is the manual-craft button.
        clickIcon(icon("crafting_table", 500), 0);
    }

    @Test
    void twoByTwoGridCraftsItsVanillaRecipeAndGivesTheRemainder() {
        give("honey_bottle", 1);
        give("oak_planks", 1);
        openManualGrid();
        // The favourite button is hidden in manual mode, and so is its tooltip.
        assertTrue(render(497, 93).stream().noneMatch(drawn -> drawn.kind().equals("tooltip")));
        clickCell(0, 2, 0);
        clickOption("honey_bottle");
        // A honey bottle alone in the grid shows sugar as the result; a right click on the cell
        // then clears it.
        assertTrue(showsIcon("sugar", 330));

        clickCell(0, 2, 1);
        assertFalse(showsIcon("sugar", 330));
        clickCell(0, 2, 0);
        clickOption("honey_bottle");
        clickButton("Manual Craft");
        // The glass bottle comes back as the remainder, and the unused plank stays.
        assertEquals(List.of(0, 1, 1, 1), List.of(count("honey_bottle"), count("sugar"), count("glass_bottle"), count("oak_planks")));
    }

    @Test
    void threeByThreeGridOpensBesideACraftingTable() {
        give("oak_planks", 8);
        place("crafting_table", 2, 64, 0);
        openManualGrid();
        clickCell(0, 3, 0);
        for (int cell = 0; cell < 8; cell++) {
            // After cell 0 is selected, eight picks are expected to fill cells 0 to 7; clearing
            // the centre, cell 4, and filling cell 8 leaves the ring of eight planks that makes a
            // chest.
            clickOption("oak_planks");
        }
        clickCell(4, 3, 1);
        clickCell(8, 3, 0);
        clickOption("oak_planks");
        clickButton("Manual Craft");
        assertEquals(1, count("chest"));
        assertEquals(0, count("oak_planks"));
    }

    // 1 log into 4 planks with room for 2, in a stack of 62 planks in the inventory or in Packrat's storage.
    @Test
    void onlyTheResultsThatDoNotFitAreDropped() {
        for (boolean packrat : new boolean[] {false, true}) {
            // Each round needs its own world, since the per-test reset runs only once for this
            // method.
            player = SinglePlayerGame.newWorld();
            give("oak_log", 1);
            if (packrat) {
                PackratInventoryManager.insertIntoManagedStorage(PackratCapabilities.attach(player, 1), new ItemStack(item("oak_planks"), 62), false);
            }
            give("oak_planks", packrat ? 0 : 62);
            // The stone starts at slot 2 when planks are held and at slot 1 otherwise, so all 36
            // slots are full either way; 62 + 4 planks leave 2 that fit and 2 that are dropped.
            for (int slot = packrat ? 1 : 2; slot < 36; slot++) {
                give("stone", 64);
            }
            openGad();
            // The first cell is taken from inventory slot 0, which holds the log; -1 marks the
            // three empty cells.
            GadNetwork.CHANNEL.sendToServer(new ManualCraftGadRecipePacket(2, List.of(0, -1, -1, -1)));
            assertEquals(List.of(0, 2), List.of(count("oak_log"), dropped("oak_planks")));
        }
    }

    @Test
    void gridsThatMatchNoRecipeOrADisabledManualModeAreRefused() throws Exception {
        give("oak_planks", 1);
        openGad();
        minecraft().m_91152_(null);
        // One plank matches no recipe. After manual mode is turned off, four planks are refused as
        // well, so each packet gives "Missing items" and the plank is kept.
        GadNetwork.CHANNEL.sendToServer(new ManualCraftGadRecipePacket(2, List.of(0, -1, -1, -1)));
        config("[inventory]\nenableManualCraft = false");
        GadNetwork.CHANNEL.sendToServer(new ManualCraftGadRecipePacket(2, List.of(0, 0, 0, 0)));
        assertEquals(List.of("Missing items", "Missing items"), messages());
        assertEquals(1, count("oak_planks"));

        // The hidden manual-craft button draws neither its icon nor its tooltip, and a click there does nothing.
        SinglePlayerGame.pressKey(KEY_G);
        assertFalse(showsIcon("crafting_table", 500));
        assertTrue(render(538, 92).stream().noneMatch(drawn -> drawn.kind().equals("tooltip")));
        click(538, 92, 0);
        // "Product" still showing means the click did not switch the screen to the manual grid.
        assertTrue(texts().contains("Product"));
    }
}
