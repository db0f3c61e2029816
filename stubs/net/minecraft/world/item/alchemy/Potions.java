// Stand-in for Minecraft: a few vanilla potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

public final class Potions {
    public static final Potion EMPTY = reg("empty", new Potion());
    public static final Potion WATER = reg("water", new Potion());

    static {
        reg("swiftness", MobEffects.MOVEMENT_SPEED, 3600);
        reg("healing", MobEffects.HEAL, 1);
        reg("poison", MobEffects.POISON, 900);
        reg("regeneration", MobEffects.REGENERATION, 900);
        reg("night_vision", MobEffects.NIGHT_VISION, 3600);
        reg("fire_resistance", MobEffects.FIRE_RESISTANCE, 3600);
    }

    private Potions() {
    }

    public static void bootstrap() {
    }

    private static void reg(String id, MobEffect effect, int duration) {
        reg(id, new Potion(new MobEffectInstance(effect, duration, 0)));
    }

    private static Potion reg(String id, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation(id), potion);
        return potion;
    }
}
