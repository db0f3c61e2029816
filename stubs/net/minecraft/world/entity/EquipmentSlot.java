// Stand-in for Minecraft: equipment slots.
package net.minecraft.world.entity;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public enum EquipmentSlot {
    /**
     * No OFFHAND slot, unlike vanilla.
     */
    MAINHAND, FEET, LEGS, CHEST, HEAD;

    public static EquipmentSlot forItem(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armor ? armor.getEquipmentSlot() : MAINHAND;
    }
}
