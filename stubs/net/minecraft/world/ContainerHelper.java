// Stand-in for Minecraft: the shared work of containers that keep their stacks in an array.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    // Takes up to count items from the slot; a slot left empty holds the empty stack again.
    public static ItemStack removeItem(ItemStack[] items, int slot, int count) {
        if (slot < 0 || slot >= items.length || items[slot].m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = items[slot].split(count);
        if (items[slot].m_41619_()) {
            items[slot] = ItemStack.f_41583_;
        }
        return taken;
    }
}
