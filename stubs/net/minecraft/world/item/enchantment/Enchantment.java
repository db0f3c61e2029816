// Stand-in for Minecraft: an enchantment type (curse or not).
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    private final int maxLevel;
    private final boolean curse;

    protected Enchantment(int maxLevel, boolean curse) {
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    public boolean m_6589_() {
        return curse;
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return "enchantment." + key.m_135827_() + "." + key.m_135815_();
    }

    public Component getFullname(int level) {
        MutableComponent name = Component.m_237115_(getDescriptionId()).m_130940_(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
        return level == 1 && maxLevel == 1 ? name : name.append(Component.m_237113_(" ")).append(Component.m_237115_("enchantment.level." + level));
    }
}
