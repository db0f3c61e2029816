// Stand-in for Minecraft: a menu of slots with a carried stack and plain pick-up clicks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    /**
     * Vanilla throws UnsupportedOperationException on a null type, as the inventory menu has; this
     * returns null.
     */
    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    // One game: there is no client copy to send slot changes to.
    public void m_38946_() {
    }

    public void m_6199_(Container container) {
        m_38946_();
    }

    public abstract ItemStack m_7648_(Player player, int slot);

    public abstract boolean m_6875_(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.f_41583_ : stack;
    }

    // PICKUP only: take (right button: half), place (right button: one), merge or swap with the carried stack.
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Vanilla drops the carried stack on a click at slot -999 outside the window; here such
        // ids are ignored.
        if (type != ClickType.PICKUP || slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (!inSlot.m_41619_() && slot.mayPickup(player)) {
                ItemStack taken = slot.m_6201_(button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2);
                setCarried(taken);
                slot.onTake(player, taken);
            }
        } else if (slot.mayPlace(carried)) {
            int limit = slot.getMaxStackSize(carried);
            if (inSlot.m_41619_()) {
                slot.set(carried.split(Math.min(button == 0 ? carried.m_41613_() : 1, limit)));
            } else if (ItemStack.m_150942_(inSlot, carried)) {
                int moved = Math.min(button == 0 ? carried.m_41613_() : 1, limit - inSlot.m_41613_());
                if (moved > 0) {
                    inSlot.m_41764_(inSlot.m_41613_() + moved);
                    carried.m_41774_(moved);
                    slot.setChanged();
                }
            } else if (carried.m_41613_() <= limit && slot.mayPickup(player)) {
                slot.set(carried);
                setCarried(inSlot);
            }
        } else if (!inSlot.m_41619_() && slot.mayPickup(player) && ItemStack.m_150942_(inSlot, carried)
                && carried.m_41613_() + inSlot.m_41613_() <= carried.getMaxStackSize()) {
            // Takes the whole slot or nothing; vanilla takes as many as still fit on the carried
            // stack.
            ItemStack taken = slot.m_6201_(inSlot.m_41613_());
            carried.m_41764_(carried.m_41613_() + taken.m_41613_());
            slot.onTake(player, taken);
        }
        if (carried.m_41619_()) {
            carried = ItemStack.f_41583_;
        }
        m_38946_();
    }

    public void removed(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }
}
