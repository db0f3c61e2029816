/*
 * Checks that a crafted result goes into the Packrat storage attached to the player while that
 * storage can hold it, and into the inventory otherwise. Each case starts a new world with a new
 * player, so storage never carries over from the case before.
 */
package com.soldedor.gad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.edwar.packrat.inventory.PackratInventoryData;
import io.github.edwar.packrat.inventory.PackratInventoryManager;
import io.github.edwar.packrat.player.PackratCapabilities;

import java.util.List;

import net.minecraft.client.SinglePlayerGame;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class PackratTest extends GameTest {
    private void craftPlanks() {
        give("oak_log", 1);
        openGad();
        sendCraft("minecraft:oak_planks", 1);
    }

    /**
     * Lists every slot as its count and item, empty slots included, so the assertion also shows
     * which slot the result went to.
     */
    private static List<String> stored(PackratInventoryData storage) {
        return storage.getSlots().stream().map(stack -> stack.m_41613_() + " " + stack.m_41720_()).toList();
    }

    @Test
    void craftedResultsGoToPackratStorageWhileItHasRoom() {
        PackratInventoryData storage = PackratCapabilities.attach(player, 2);
        craftPlanks();
        // One log makes 4 planks, which all go into the first of the two empty slots; the second
        // slot stays empty and the inventory gets none.
        assertEquals(List.of("4 oak_planks", "0 air"), stored(storage));
        assertEquals(0, count("oak_planks"));

        player = SinglePlayerGame.newWorld();
        storage = PackratCapabilities.attach(player, 1);
        // A full stack of 64 stone fills the only slot, so the 4 planks have no room there and go
        // to the inventory instead.
        PackratInventoryManager.insertIntoManagedStorage(storage, new ItemStack(item("stone"), 64), false);
        craftPlanks();
        assertEquals(List.of("64 stone"), stored(storage));
        assertEquals(4, count("oak_planks"));

        // With no storage attached at all, the planks land in the inventory.
        player = SinglePlayerGame.newWorld();
        craftPlanks();
        assertEquals(4, count("oak_planks"));
    }
}
