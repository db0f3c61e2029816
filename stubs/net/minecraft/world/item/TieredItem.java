// Stand-in for Minecraft: tools and swords made of a tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Properties properties) {
        super(properties);
    }
}
