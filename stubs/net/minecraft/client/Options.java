// Stand-in for Minecraft: the game options the mod reads, and the inventory key.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public boolean f_92125_;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
}
