// Stand-in for Minecraft: a few vanilla potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Potions {
    public static final Potion EMPTY = reg("empty");

    static {
        // Only empty and poison are registered in this stub; Minecraft's Potions registers every
        // vanilla potion.
        reg("poison");
    }

    private Potions() {
    }

    public static void bootstrap() {
    }

    private static Potion reg(String id) {
        Potion potion = new Potion();
        ForgeRegistries.POTIONS.register(new ResourceLocation(id), potion);
        return potion;
    }
}
