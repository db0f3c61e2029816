// Stand-in for Minecraft: a block type with one state; solid blocks stop a collider ray.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    private final BlockState state;

    /**
     * Real blocks take BlockBehaviour.Properties; here one boolean fixes whether the block's
     * single state is solid.
     */
    public Block(boolean solid) {
        this.state = new BlockState(this, solid);
    }

    public BlockState defaultBlockState() {
        return state;
    }

    public Item m_5456_() {
        Items.bootstrap();
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
