// Stand-in for Minecraft: the player's inventory menu (0 result, 1-4 2x2 grid, 5-8 armour, 9-44 main, 45 offhand).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import java.util.Optional;

public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    public final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        m_38897_(new ResultSlot(resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                m_38897_(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipmentSlot = ARMOR_SLOTS[i];
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public boolean mayPickup(Player player) {
                    return player == owner;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return EquipmentSlot.forItem(stack) == equipmentSlot;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38897_(new Slot(inventory, 40, 77, 62) {
            @Override
            public boolean mayPickup(Player player) {
                return player == owner;
            }
        });
    }

    private Optional<CraftingRecipe> currentRecipe() {
        Level level = owner.m_9236_();
        if (level == null || level.m_7465_() == null) {
            return Optional.empty();
        }
        return level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level);
    }

    @Override
    public void m_6199_(Container container) {
        resultSlots.item = currentRecipe().map(r -> r.m_5874_(craftSlots, owner.m_9236_().m_9598_())).orElse(ItemStack.f_41583_);
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack stack = craftSlots.m_7407_(i, Integer.MAX_VALUE);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }

    private static final class ResultContainer implements Container {
        private ItemStack item = ItemStack.f_41583_;

        @Override
        public int m_6643_() {
            return 1;
        }

        @Override
        public ItemStack m_8020_(int slot) {
            return item;
        }

        @Override
        public ItemStack m_7407_(int slot, int count) {
            ItemStack taken = item;
            item = ItemStack.f_41583_;
            return taken;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            item = stack == null ? ItemStack.f_41583_ : stack;
        }

        @Override
        public void m_6596_() {
        }
    }

    // Taking the result uses one of each grid item; remainders go back to the grid or the player.
    private final class ResultSlot extends Slot {
        ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // Vanilla first runs the item's crafted-by hook and the crafting event; neither
            // happens here.
            NonNullList<ItemStack> remainders = currentRecipe().map(r -> r.m_7457_(craftSlots)).orElse(null);
            for (int i = 0; i < craftSlots.m_6643_(); i++) {
                craftSlots.m_7407_(i, 1);
                ItemStack remainder = remainders == null ? ItemStack.f_41583_ : remainders.get(i);
                if (remainder.m_41619_()) {
                    continue;
                }
                // Vanilla also merges a remainder into a grid stack of the same item and tags
                // before trying the inventory; here it goes straight to the player.
                if (craftSlots.m_8020_(i).m_41619_()) {
                    craftSlots.m_6836_(i, remainder);
                } else if (!player.m_150109_().m_36054_(remainder)) {
                    player.m_36176_(remainder, false);
                }
            }
            m_6199_(craftSlots);
        }
    }
}
