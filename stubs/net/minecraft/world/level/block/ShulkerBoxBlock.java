// Stand-in for Minecraft: a shulker box block (plain or dyed).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() {
        super(true);
    }
}
