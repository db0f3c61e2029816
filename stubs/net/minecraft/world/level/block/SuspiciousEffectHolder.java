// Stand-in for Minecraft: something (a flower) that gives suspicious stew an effect.
package net.minecraft.world.level.block;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public interface SuspiciousEffectHolder {
    MobEffect m_53521_();

    int m_53522_();

    @Nullable
    static SuspiciousEffectHolder m_257980_(ItemLike like) {
        Item item = like.m_5456_();
        if (item instanceof BlockItem blockItem && blockItem.m_40614_() instanceof SuspiciousEffectHolder holder) {
            return holder;
        }
        return item instanceof SuspiciousEffectHolder holder ? holder : null;
    }
}
