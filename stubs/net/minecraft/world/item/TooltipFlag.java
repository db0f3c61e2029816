// Stand-in for Minecraft: normal or advanced tooltips.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default f_256752_ = new Default(false);
    Default f_256730_ = new Default(true);

    boolean isAdvanced();

    record Default(boolean advanced) implements TooltipFlag {
        public boolean isAdvanced() {
            return advanced;
        }
    }
}
