// Stand-in for Minecraft: a filled map; its id is the "map" tag, its data lives in the level.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.jetbrains.annotations.Nullable;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    @Nullable
    public static Integer m_151131_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("map", 99) ? tag.m_128451_("map") : null;
    }

    @Nullable
    public static MapItemSavedData m_42853_(ItemStack stack, Level level) {
        Integer id = m_151131_(stack);
        return id == null ? null : level.getMapData(m_42848_(id));
    }

    public static String m_42848_(int id) {
        return "map_" + id;
    }
}
