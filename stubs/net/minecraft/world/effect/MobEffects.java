// Stand-in for Minecraft: a few vanilla status effects.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobEffects {
    public static final MobEffect NIGHT_VISION = reg("night_vision", 16);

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
