// Stand-in for Packrat: shows the managed storage in the player's menus; with no storage screen here, there is nothing to update.
package io.github.edwar.packrat.menu;

import io.github.edwar.packrat.inventory.PackratInventoryData;
import net.minecraft.server.level.ServerPlayer;

public final class PackratMenuSlotManager {
    private PackratMenuSlotManager() {
    }

    public static void applyToPlayerMenus(ServerPlayer player, PackratInventoryData data) {
    }
}
