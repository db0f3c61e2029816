/*
 * Turns timed crafting on before each test, then steps the game tick by tick to check GAD's craft
 * queue. A craft takes its inputs when it is queued and hands over one result per craft time. The
 * hand sound starts and stops around the crafts, and a HUD shows progress once the screen is
 * closed. Other cases cover the craft time worked out from config, moving or removing queued
 * crafts in the queue panel, cancelling with a refund, and ending everything on death, logout or
 * server stop.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldedor.gad.client.GadCraftClientState;
import com.soldedor.gad.menu.GadCraftManager;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.GadCraftingRecipe;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimedCraftTest extends GameTest {

    /**
     * Runs before each test; tests that need more timer keys call config again and repeat
     * enableTimedCrafting = true.
     */
    @BeforeEach
    void timedCrafting() throws Exception {
        config("[crafting_timer]\nenableTimedCrafting = true");
    }

    private static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            SinglePlayerGame.tick();
        }
    }

    // While a craft runs the button reads Queue (the leftmost of the two, the other is the queue panel's title).
    private static void craft(String row, int amount) {
        // Picks the row, sets the amount and presses whichever button is showing, then runs one
        // tick before returning.
        clickRow(row);
        setAmount(amount);
        click(texts().contains("Craft") ? "Craft" : "Queue");
        SinglePlayerGame.tick();
    }

    /**
     * Takes the sound events gathered since the last call, so each assertion sees only new ones;
     * tests call it on its own to clear them.
     */
    private static List<String> sounds() {
        return minecraft().m_91106_().takeEvents();
    }

    // Icons below the queue panel's title, right of the 404-wide screen body centred in the 640-wide window, top to bottom.
    private static List<GuiGraphics.Drawn> queueIcons() {
        List<GuiGraphics.Drawn> drawn = render(0, 0);
        // The panel title is a Queue text right of x = (640 + 404) / 2 = 522; max picks the lowest
        // one on screen.
        int titleY = drawn.stream().filter(title -> "Queue".equals(title.text()) && title.x() > (640 + 404) / 2).mapToInt(GuiGraphics.Drawn::y).max().orElseThrow();
        return drawn.stream()
                .filter(icon -> icon.kind().equals("item") && icon.x() > (640 + 404) / 2 && icon.y() > titleY)
                .sorted(Comparator.comparingInt(GuiGraphics.Drawn::y))
                .toList();
    }

    @Test
    void timedCraftReservesTheInputsThenGivesOneResultPerCraftTimeWithHudAndSound() throws Exception {
        config("[crafting_timer]\nenableTimedCrafting = true\ncraftHudAnchor = \"TOP_RIGHT\"\ncraftHudOffsetX = -10\ncraftHudOffsetY = 5");
        give("oak_log", 3);
        SinglePlayerGame.pressKey(KEY_G);
        craft("Oak Planks", 2);
        // Both crafts reserve their log at once, leaving 1 of the 3 logs before any planks appear.
        assertEquals(1, count("oak_log"));
        assertEquals(List.of("started gad:crafting_hands"), sounds());
        // Escape closes the screen, so the renders that follow show the HUD.
        SinglePlayerGame.pressKey(KEY_ESCAPE);

        // With the tick inside craft(), 20 of the 40 ticks of the first craft have passed, which
        // the HUD shows as 50%.
        ticks(19);
        List<GuiGraphics.Drawn> hud = render(0, 0);
        // The expected icon position is x = 640 - 124 - 10 + 4 = 510 and y = 5 + 3 = 8, from the
        // TOP_RIGHT anchor with offsets -10 and 5.
        assertTrue(hud.stream().anyMatch(drawn -> drawn.kind().equals("item") && drawn.x() == 640 - 124 - 10 + 4 && drawn.y() == 5 + 3
                && drawn.stack().m_150930_(item("oak_planks"))));
        assertTrue(texts().containsAll(List.of("Crafting", "Oak Planks", "50%")));
        ticks(20);
        // At tick 40 the first 4 planks arrive, and no sound plays between the two crafts.
        assertEquals(4, count("oak_planks"));
        assertEquals(List.of(), sounds());

        ticks(40);
        assertEquals(8, count("oak_planks"));
        assertEquals(1, count("oak_log"));
        // The second craft ends at tick 80; only then does the hand sound stop and the pickup
        // sound play, and the logs stay at 1 because the inputs were taken at the start.
        assertEquals(List.of("stopped gad:crafting_hands", "played minecraft:entity.item.pickup"), sounds());
        assertFalse(GadCraftClientState.isActive());
        // With no craft active, the HUD draws nothing.
        assertEquals(List.of(), render(0, 0));
    }

    @Test
    void craftTimeIsTheRecipesOwnOrTheDefaultPlusEachIngredient() throws Exception {
        config("[crafting_timer]\nenableTimedCrafting = true\ndefaultCraftTimeSeconds = 1.0\ncraftTimePerIngredient = 0.25");
        openGad();
        GadCraftingMenu menu = (GadCraftingMenu) player.f_36096_;
        // The diamonds recipe has its own time, 60. The chest gets the default 1 s (20 ticks) plus
        // 0.25 s (5 ticks) for each of 8 planks, 20 + 40 = 60. Oak planks get 20 + 5 for their one
        // log, which is 25.
        assertEquals(60, menu.getRecipe(new ResourceLocation("gadtest", "diamonds")).map(GadCraftingRecipe::getEffectiveCraftTimeTicks).orElseThrow());
        assertEquals(60, menu.getRecipe(new ResourceLocation("minecraft", "chest")).map(GadCraftingRecipe::getEffectiveCraftTimeTicks).orElseThrow());
        assertEquals(25, menu.getRecipe(new ResourceLocation("minecraft", "oak_planks")).map(GadCraftingRecipe::getEffectiveCraftTimeTicks).orElseThrow());
    }

    @Test
    void timedCraftFinishesWhenTheInventoryGridIsShown() throws Exception {
        // The inventory grid is shown this time, and the craft must still hand over its result.
        config("[crafting_timer]\nenableTimedCrafting = true\n[inventory]\nhidePlayerInventoryCraftingGrid = false");
        give("oak_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        craft("Oak Planks", 1);
        ticks(40);
        assertEquals(4, count("oak_planks"));
    }

    @Test
    void queuedCraftsCanBeMovedToTheFrontOrRemovedAndRunInTurn() {
        give("oak_log", 1);
        give("birch_log", 1);
        give("coal", 1);
        give("stick", 1);
        give("birch_planks", 2);
        SinglePlayerGame.pressKey(KEY_G);
        craft("Oak Planks", 1);
        // Picking another recipe while a craft runs shows Queue on both the button and the panel
        // title.
        click("Birch Planks");
        assertEquals(List.of("Queue", "Queue"), texts().stream().filter(text -> text.equals("Craft") || text.equals("Queue")).toList());
        craft("Birch Planks", 1);
        craft("Torch", 1);
        craft("Stick", 1);
        // The running oak craft is not in the panel; only the three waiting crafts are shown, in
        // the order they were queued.
        assertEquals(List.of("birch_planks", "torch", "stick"), queued());

        // A left click on the third icon moves the stick craft to the front.
        clickIcon(queueIcons().get(2), 0);
        assertEquals(List.of("stick", "birch_planks", "torch"), queued());
        // A right click on the second icon, birch planks, removes that craft.
        clickIcon(queueIcons().get(1), 1);
        assertEquals(List.of("stick", "torch"), queued());

        ticks(40 * 3);
        // Planks: 2 birch + 4 oak - 2 used for sticks = 4. Sticks: 1 - 1 used for the torch + 4 =
        // 4. The removed birch craft gave back its log.
        assertEquals(List.of(4, 4, 4, 1), List.of(count("oak_planks") + count("birch_planks"), count("stick"), count("torch"), count("birch_log")));
    }

    private static List<String> queued() {
        return queueIcons().stream().map(drawn -> drawn.stack().m_41720_().toString()).toList();
    }

    @Test
    void cancelHandsBackTheReservedInputsAndStartsTheNextCraft() {
        give("oak_log", 3);
        give("birch_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        craft("Oak Planks", 3);
        craft("Birch Planks", 1);
        // After 40 ticks the first of the three oak crafts is done, and sounds() clears its
        // events.
        ticks(40);
        assertEquals(4, count("oak_planks"));
        sounds();

        click("Oak Planks");
        click("Cancel");
        // Cancelling returns the two logs still reserved by the oak crafts; the birch craft then
        // starts, which stops and restarts the hand sound.
        assertEquals(2, count("oak_log"));
        assertEquals(List.of("stopped gad:crafting_hands", "started gad:crafting_hands"), sounds());
        assertEquals(new ResourceLocation("minecraft", "birch_planks"), GadCraftClientState.activeRecipeId());
        ticks(40);
        assertEquals(4, count("birch_planks"));
    }

    @Test
    void deathLogoutAndServerStopEndTheCraftAndDropTheQueue() {
        give("oak_log", 2);
        give("birch_log", 1);
        SinglePlayerGame.pressKey(KEY_G);
        craft("Oak Planks", 2);
        craft("Birch Planks", 1);
        sounds();
        SinglePlayerGame.die();
        // All 3 logs, which the queued crafts had reserved, end up among the dropped items.
        assertEquals(3, player.m_9236_().getDroppedItems().stream().map(ItemEntity::getItem).mapToInt(stack -> stack.m_41613_()).sum());
        assertEquals(List.of("stopped gad:crafting_hands"), sounds());
        assertFalse(GadCraftManager.hasQueuedCrafts(player.m_20148_()));

        // Logout and server stop each run on a new world; the 2 reserved oak logs come back to the
        // inventory, and neither an active craft nor a queue is left.
        for (Runnable end : List.<Runnable>of(SinglePlayerGame::logOut, SinglePlayerGame::stopServer)) {
            player = SinglePlayerGame.newWorld();
            give("oak_log", 2);
            give("birch_log", 1);
            SinglePlayerGame.pressKey(KEY_G);
            craft("Oak Planks", 2);
            craft("Birch Planks", 1);
            end.run();
            assertEquals(2, count("oak_log"));
            assertNull(GadCraftManager.getActiveCraft(player.m_20148_()));
            assertFalse(GadCraftManager.hasQueuedCrafts(player.m_20148_()));
        }
    }
}
