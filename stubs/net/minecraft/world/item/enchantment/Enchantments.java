// Stand-in for Minecraft: a few vanilla enchantments, one of them a curse.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Enchantments {
    static {
        reg("unbreaking", 3, false);
        reg("vanishing_curse", 1, true);
    }

    private Enchantments() {
    }

    public static void bootstrap() {
    }

    private static void reg(String id, int maxLevel, boolean curse) {
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(id), new Enchantment(maxLevel, curse) {
        });
    }
}
