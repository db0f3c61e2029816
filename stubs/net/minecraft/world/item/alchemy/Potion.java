// Stand-in for Minecraft: a potion type (its effects).
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    public static Potion byName(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? Potions.EMPTY : ForgeRegistries.POTIONS.getValue(key);
    }
}
