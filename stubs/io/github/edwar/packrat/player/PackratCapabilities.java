// Stand-in for Packrat: the managed storage a player carries, once the game has attached it.
package io.github.edwar.packrat.player;

import io.github.edwar.packrat.inventory.PackratInventoryData;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

public final class PackratCapabilities {
    private static final Map<Player, PackratInventoryData> STORAGE = new WeakHashMap<>();

    private PackratCapabilities() {
    }

    public static PackratInventoryData attach(Player player, int slots) {
        PackratInventoryData data = new PackratInventoryData(slots);
        STORAGE.put(player, data);
        return data;
    }

    public static LazyOptional<PackratInventoryData> get(Player player) {
        PackratInventoryData data = STORAGE.get(player);
        return data == null ? LazyOptional.empty() : LazyOptional.of(data);
    }
}
