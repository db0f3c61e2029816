// Stand-in for Minecraft: the one level, with blocks, a ray cast, game time, map data and dropped items.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private final RecipeManager recipeManager;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<String, MapItemSavedData> mapData = new HashMap<>();
    private final List<ItemEntity> droppedItems = new ArrayList<>();
    private long gameTime;
    private int nextMapId;

    protected Level(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /**
     * Always false in this stub; Minecraft's Level reports true on the client side.
     */
    public boolean m_5776_() {
        return false;
    }

    /**
     * The same fixed constant comes back for every level, not registries held by this level.
     */
    public RegistryAccess m_9598_() {
        return RegistryAccess.f_243945_;
    }

    public RecipeManager m_7465_() {
        return recipeManager;
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state == null || state.getBlock() == Blocks.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    // Voxel walk along the segment: the first cell whose state isSolid() is the hit.
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tDelta = new double[3];
        double[] tMax = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(start[a]);
            step[a] = delta[a] > 0 ? 1 : delta[a] < 0 ? -1 : 0;
            tDelta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta[a]);
            tMax[a] = step[a] > 0 ? (cell[a] + 1 - start[a]) * tDelta[a]
                    : step[a] < 0 ? (start[a] - cell[a]) * tDelta[a] : Double.POSITIVE_INFINITY;
        }
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (m_8055_(pos).isSolid()) {
                return new BlockHitResult(HitResult.Type.BLOCK, pos);
            }
            int a = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            t = tMax[a];
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        return new BlockHitResult(HitResult.Type.MISS, BlockPos.containing(to.x, to.y, to.z));
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public MapItemSavedData getMapData(String key) {
        return mapData.get(key);
    }

    public void m_142325_(String key, MapItemSavedData data) {
        mapData.put(key, data);
    }

    public int m_7354_() {
        return nextMapId++;
    }

    /**
     * Only item entities are kept, in a list, and every entity gives true, whereas Minecraft adds
     * any entity to the world and can refuse one.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ItemEntity item) {
            droppedItems.add(item);
        }
        return true;
    }

    public List<ItemEntity> getDroppedItems() {
        return droppedItems;
    }
}
