// Stand-in for Minecraft: the player inventory (0-8 hotbar, 9-35 main, 36-39 armour feet..head, 40 offhand).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player f_35978_;
    private final ItemStack[] items = new ItemStack[41];

    public Inventory(Player player) {
        this.f_35978_ = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        return ContainerHelper.removeItem(items, slot, count);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) {
            items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        }
    }

    /**
     * Does nothing here; vanilla counts each change.
     */
    @Override
    public void m_6596_() {
    }

    // Main slots 0-35 only: merge into matching stacks, then fill empty slots; the argument keeps the leftover.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int max = Math.min(stack.getMaxStackSize(), getMaxStackSize());
        if (stack.m_41768_() || max == 1) {
            for (int slot = 0; slot < 36; slot++) {
                if (items[slot].m_41619_()) {
                    items[slot] = stack.m_41777_();
                    stack.m_41764_(0);
                    return true;
                }
            }
            return false;
        }
        // Vanilla tries the selected hotbar slot and then the offhand before this scan from slot
        // 0.
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            ItemStack existing = items[slot];
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41613_() < max) {
                int moved = Math.min(stack.m_41613_(), max - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < 36 && !stack.m_41619_(); slot++) {
            if (items[slot].m_41619_()) {
                items[slot] = stack.split(max);
            }
        }
        return stack.m_41619_();
    }
}
