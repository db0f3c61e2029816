// Stand-in for Minecraft: reads and writes a stack's "Potion" and "CustomPotionEffects" tags.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class PotionUtils {
    private PotionUtils() {
    }

    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128425_("Potion", 8) ? Potions.EMPTY : Potion.byName(tag.getString("Potion"));
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            ListTag list = tag.m_128437_("CustomPotionEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) {
                    effects.add(effect);
                }
            }
        }
        return effects;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        if (potion == Potions.EMPTY) {
            if (stack.m_41783_() != null) {
                // Leaves an empty tag behind; Minecraft also drops the stack's tag once removing
                // Potion empties it.
                stack.m_41783_().remove("Potion");
            }
        } else {
            stack.m_41784_().m_128359_("Potion", ForgeRegistries.POTIONS.getKey(potion).toString());
        }
        return stack;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (!effects.isEmpty()) {
            CompoundTag tag = stack.m_41784_();
            ListTag list = tag.m_128437_("CustomPotionEffects", 10);
            effects.forEach(effect -> list.add(effect.save(new CompoundTag())));
            tag.m_128365_("CustomPotionEffects", list);
        }
        return stack;
    }
}
