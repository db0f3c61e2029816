// Stand-in for Minecraft: a potion type.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    public static Potion byName(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? Potions.EMPTY : ForgeRegistries.POTIONS.getValue(key);
    }
}
