// Stand-in for Minecraft: dyeable (leather) armour.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    public DyeableArmorItem(EquipmentSlot slot, Properties properties) {
        super(slot, properties);
    }
}
