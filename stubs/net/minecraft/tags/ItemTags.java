// Stand-in for Minecraft: item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_283829_ = TagKey.create(Registries.ITEM, new ResourceLocation("decorated_pot_ingredients"));

    private ItemTags() {
    }
}
