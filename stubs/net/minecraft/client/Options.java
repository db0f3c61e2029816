// Stand-in for Minecraft: the game options the mod reads, the inventory key and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_;
    public boolean f_92125_;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
