// Stand-in for Minecraft: a few vanilla enchantments, two of them curses.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Enchantments {
    public static final Enchantment SHARPNESS = reg("sharpness", 5, false);
    public static final Enchantment BLOCK_EFFICIENCY = reg("efficiency", 5, false);
    public static final Enchantment UNBREAKING = reg("unbreaking", 3, false);
    public static final Enchantment MENDING = reg("mending", 1, false);
    public static final Enchantment BINDING_CURSE = reg("binding_curse", 1, true);
    public static final Enchantment VANISHING_CURSE = reg("vanishing_curse", 1, true);

    private Enchantments() {
    }

    public static void bootstrap() {
    }

    private static Enchantment reg(String id, int maxLevel, boolean curse) {
        Enchantment enchantment = new Enchantment(maxLevel, curse) {
        };
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(id), enchantment);
        return enchantment;
    }
}
