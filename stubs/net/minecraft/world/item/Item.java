// Stand-in for Minecraft: an item type (stack size, durability, food, crafting remainder).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Holder.Reference<Item> holder = new Holder.Reference<>(this);
    private final int maxStackSize;
    private final int maxDamage;
    private final boolean edible;
    private final Item craftingRemainder;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.edible = properties.edible;
        this.craftingRemainder = properties.craftingRemainder;
    }

    public static int m_41393_(Item item) {
        return item == null ? 0 : ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).getID(item);
    }

    public Item m_5456_() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int m_41462_() {
        return maxDamage;
    }

    public boolean m_41465_() {
        return maxDamage > 0;
    }

    public boolean isEdible() {
        return edible;
    }

    @Nullable
    public Item getCraftingRemainingItem() {
        return craftingRemainder;
    }

    public Holder.Reference<Item> m_204114_() {
        return holder;
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.m_237115_(getDescriptionId());
    }

    public String toString() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "unregistered" : key.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        boolean edible;
        Item craftingRemainder;

        /**
         * No check against durability here; Minecraft throws when an item that has durability is
         * also given a stack size.
         */
        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        /**
         * Minecraft's version takes food properties; here it only marks the item edible.
         */
        public Properties food() {
            edible = true;
            return this;
        }

        public Properties craftRemainder(Item remainder) {
            craftingRemainder = remainder;
            return this;
        }
    }
}
