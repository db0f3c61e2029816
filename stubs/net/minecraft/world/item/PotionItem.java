// Stand-in for Minecraft: potions and tipped arrows, named after their "Potion" tag.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionItem extends Item {
    public PotionItem(Properties properties) {
        super(properties);
    }

    public Component getName(ItemStack stack) {
        return Component.m_237115_(getDescriptionId() + ".effect." + ForgeRegistries.POTIONS.getKey(PotionUtils.m_43579_(stack)).m_135815_());
    }
}
