// Stand-in for Minecraft: a map's saved data (centre, scale, lock).
package net.minecraft.world.level.saveddata.maps;

public class MapItemSavedData {
    public final int centerX;
    public final int centerZ;
    public final byte f_77890_;
    public final boolean f_77892_;

    public MapItemSavedData(int centerX, int centerZ, byte scale, boolean locked) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.f_77890_ = scale;
        this.f_77892_ = locked;
    }

    /**
     * Centre kept as is; Minecraft recentres the scaled copy on the new scale.
     */
    public MapItemSavedData m_164787_(int scaleOffset) {
        return new MapItemSavedData(centerX, centerZ, (byte) Math.max(0, Math.min(4, f_77890_ + scaleOffset)), false);
    }
}
