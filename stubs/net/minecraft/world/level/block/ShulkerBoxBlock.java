// Stand-in for Minecraft: a shulker box block (plain or dyed).
package net.minecraft.world.level.block;

import net.minecraft.world.item.DyeColor;
import org.jetbrains.annotations.Nullable;

public class ShulkerBoxBlock extends Block {
    private final DyeColor color;

    public ShulkerBoxBlock(@Nullable DyeColor color) {
        super(true);
        this.color = color;
    }

    @Nullable
    public DyeColor getColor() {
        return color;
    }
}
