// Stand-in for Minecraft: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    // Named after the block, unless the item has its own id (redstone places redstone_wire).
    public String getDescriptionId() {
        boolean sameId = ForgeRegistries.BLOCKS.getKey(block).equals(ForgeRegistries.ITEMS.getKey(this));
        return sameId ? block.getDescriptionId() : super.getDescriptionId();
    }
}
