// Stand-in for Minecraft: a few vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = reg("speed", 1);
    public static final MobEffect HEAL = reg("instant_health", 6);
    public static final MobEffect JUMP = reg("jump_boost", 8);
    public static final MobEffect REGENERATION = reg("regeneration", 10);
    public static final MobEffect FIRE_RESISTANCE = reg("fire_resistance", 12);
    public static final MobEffect NIGHT_VISION = reg("night_vision", 16);
    public static final MobEffect POISON = reg("poison", 19);
    public static final MobEffect SATURATION = reg("saturation", 23);

    private MobEffects() {
    }

    public static void bootstrap() {
    }

    private static MobEffect reg(String id, int numericId) {
        MobEffect effect = new MobEffect(numericId);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(id), effect);
        return effect;
    }
}
