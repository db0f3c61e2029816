// Stand-in for Minecraft: the (single) state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block block, boolean solid) {
        super(block, solid);
    }
}
