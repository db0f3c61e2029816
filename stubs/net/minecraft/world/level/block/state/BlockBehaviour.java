// Stand-in for Minecraft: holder of the block state base class.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        private final Block block;
        private final boolean solid;

        protected BlockStateBase(Block block, boolean solid) {
            this.block = block;
            this.solid = solid;
        }

        public Block getBlock() {
            return block;
        }

        public boolean m_60713_(Block block) {
            return this.block == block;
        }

        /**
         * Fixed at construction from the Block flag, while the real state works this out from its
         * shape.
         */
        public boolean isSolid() {
            return solid;
        }

        /**
         * Real states also print their property values after the block.
         */
        public String toString() {
            return block.toString();
        }
    }
}
