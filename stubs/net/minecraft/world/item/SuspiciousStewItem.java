// Stand-in for Minecraft: suspicious stew, whose effects are in its "Effects" tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffect;

public class SuspiciousStewItem extends Item {
    public SuspiciousStewItem(Properties properties) {
        super(properties);
    }

    public static void m_43258_(ItemStack stew, MobEffect effect, int duration) {
        CompoundTag tag = stew.m_41784_();
        ListTag effects = tag.m_128437_("Effects", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("EffectId", effect.getId());
        entry.m_128405_("EffectDuration", duration);
        effects.add(entry);
        tag.m_128365_("Effects", effects);
    }
}
