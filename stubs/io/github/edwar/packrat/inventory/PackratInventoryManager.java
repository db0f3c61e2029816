// Stand-in for Packrat: puts stacks into a player's managed storage.
package io.github.edwar.packrat.inventory;

import net.minecraft.world.item.ItemStack;

public final class PackratInventoryManager {
    private PackratInventoryManager() {
    }

    // Merges into matching stacks, then fills empty slots; returns what did not fit. Nothing changes when simulating.
    public static ItemStack insertIntoManagedStorage(PackratInventoryData data, ItemStack stack, boolean simulate) {
        ItemStack remainder = stack.m_41777_();
        for (int pass = 0; pass < 2 && !remainder.m_41619_(); pass++) {
            for (int slot = 0; slot < data.slots.size() && !remainder.m_41619_(); slot++) {
                ItemStack stored = data.slots.get(slot);
                boolean fits = pass == 0 ? !stored.m_41619_() && ItemStack.m_150942_(stored, remainder) : stored.m_41619_();
                int moved = fits ? Math.min(remainder.m_41613_(), remainder.getMaxStackSize() - stored.m_41613_()) : 0;
                if (moved > 0) {
                    if (!simulate) {
                        ItemStack merged = remainder.m_41777_();
                        merged.m_41764_(stored.m_41613_() + moved);
                        data.slots.set(slot, merged);
                    }
                    remainder.m_41774_(moved);
                }
            }
        }
        return remainder.m_41619_() ? ItemStack.f_41583_ : remainder;
    }
}
