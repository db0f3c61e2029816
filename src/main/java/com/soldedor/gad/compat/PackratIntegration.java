package com.soldedor.gad.compat;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Provides integration with the Packrat mod's inventory system.
 * When Packrat is installed, items should be inserted into Packrat's managed
 * storage rather than the normal player inventory.
 */
public final class PackratIntegration {

    private PackratIntegration() {}

    /**
     * Inserts items into the player's inventory, respecting Packrat's storage system.
     * If Packrat is installed:
     *   - Items go into Packrat storage first, then into the normal player inventory
     *   - Anything that still does not fit is dropped by the player
     * If Packrat is not installed, falls back to normal inventory addition.
     *
     * @param player The player to give items to
     * @param stack The item stack to insert
     * @return true if the stack was fully stored, false if leftovers had to be dropped
     */
    public static boolean insertItemWithPackratPriority(ServerPlayer player, ItemStack stack) {
        ItemStack remainder = insertItemWithPackratPriorityNoDrop(player, stack);

        if (!remainder.m_41619_()) {
            // Item couldn't be stored - drop the leftover
            player.m_36176_(remainder, false);
            player.f_36095_.m_38946_();
            return false;
        }

        return true;
    }

    /**
     * Inserts an item stack with Packrat priority but never spills to world drops.
     * Any leftover is returned to the caller.
     */
    public static ItemStack insertItemWithPackratPriorityNoDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }

        try {
            ItemStack remainder = tryInsertIntoPackratStorage(player, stack.m_41777_());

            if (remainder.m_41619_()) {
                // Successfully added to Packrat storage
                player.f_36095_.m_38946_();
                return ItemStack.f_41583_;
            }

            // Packrat storage is full - try normal add once, never spill to world.
            if (player.m_150109_().m_36054_(remainder)) {
                player.f_36095_.m_38946_();
                return ItemStack.f_41583_;
            }

            // Return leftovers to the caller.
            player.f_36095_.m_38946_();
            return remainder;

        } catch (Exception e) {
            // If Packrat integration fails for any reason, fall back to normal inventory
            return fallbackToNormalInventoryNoDrop(player, stack);
        }
    }

    /**
     * Inserts multiple items with Packrat priority.
     */
    public static void insertItemsWithPackratPriority(ServerPlayer player, List<ItemStack> items) {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) {
                insertItemWithPackratPriority(player, stack);
            }
        }
    }

    /**
     * Attempts to insert the item into Packrat's managed storage.
     * Uses reflection to avoid compile-time dependency on Packrat classes.
     *
     * @return The remainder that couldn't be inserted (empty = success)
     * @throws Exception if Packrat classes/methods are not available or insertion fails
     */
    private static ItemStack tryInsertIntoPackratStorage(ServerPlayer player, ItemStack stack) throws Exception {
        // Get PackratCapabilities for this player
        Class<?> capabilitiesClass = Class.forName("io.github.edwar.packrat.player.PackratCapabilities");
        Method getMethod = capabilitiesClass.getMethod("get", Player.class);

        Object optionalCapabilities = getMethod.invoke(null, player);

        // Resolve the LazyOptional returned by PackratCapabilities
        Method resolveMethod = optionalCapabilities.getClass().getMethod("resolve");
        Optional<?> optionalData = (Optional<?>) resolveMethod.invoke(optionalCapabilities);

        if (!optionalData.isPresent()) {
            throw new Exception("No PackratInventoryData available");
        }

        Object packratData = optionalData.get();

        // Get PackratInventoryManager.insertIntoManagedStorage
        Class<?> managerClass = Class.forName("io.github.edwar.packrat.inventory.PackratInventoryManager");
        Method insertMethod = managerClass.getMethod(
            "insertIntoManagedStorage",
            Class.forName("io.github.edwar.packrat.inventory.PackratInventoryData"),
            ItemStack.class,
            boolean.class
        );

        // Insert into Packrat storage (simulate=false)
        ItemStack remainder = (ItemStack) insertMethod.invoke(null, packratData, stack, false);

        // Apply storage to player menu
        try {
            Class<?> slotManagerClass = Class.forName("io.github.edwar.packrat.menu.PackratMenuSlotManager");
            Method applyMethod = slotManagerClass.getMethod(
                "applyToPlayerMenus",
                ServerPlayer.class,
                Class.forName("io.github.edwar.packrat.inventory.PackratInventoryData")
            );
            applyMethod.invoke(null, player, packratData);
        } catch (Exception e) {
            // Slot manager not available, but storage should still be managed
        }

        return remainder;
    }

    /**
     * Fallback when Packrat integration fails - never spills items to the world.
     * Attempts one normal inventory add and returns leftovers.
     */
    private static ItemStack fallbackToNormalInventoryNoDrop(ServerPlayer player, ItemStack stack) {
        ItemStack remaining = stack.m_41777_();
        if (player.m_150109_().m_36054_(remaining)) {
            player.f_36095_.m_38946_();
            return ItemStack.f_41583_;
        }
        player.f_36095_.m_38946_();
        return remaining;
    }
}
