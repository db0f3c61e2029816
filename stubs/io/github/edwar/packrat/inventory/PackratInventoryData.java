// Stand-in for Packrat: the slots of a player's managed storage.
package io.github.edwar.packrat.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class PackratInventoryData {
    final List<ItemStack> slots;

    public PackratInventoryData(int size) {
        this.slots = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    public List<ItemStack> getSlots() {
        return Collections.unmodifiableList(slots);
    }
}
