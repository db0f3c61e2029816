// Stand-in for Forge: the game's registries (vanilla content is created on first lookup).
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only nine registries, unlike Forge's ForgeRegistries, which also has entity types, fluids, block
 * entity types and more; menu, recipe serializer, recipe type and sound registries get no vanilla
 * bootstrap here, though the game fills them.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", "air", Blocks::bootstrap);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", "air", Items::bootstrap);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect", null, MobEffects::bootstrap);
    public static final IForgeRegistry<Potion> POTIONS = new ForgeRegistry<>("potion", "empty", Potions::bootstrap);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>("enchantment", null, Enchantments::bootstrap);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>("menu", null, null);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = new ForgeRegistry<>("recipe_serializer", null, null);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = new ForgeRegistry<>("recipe_type", null, null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_event", null, null);
    private static final List<IForgeRegistry<?>> ALL = List.of(BLOCKS, ITEMS, MOB_EFFECTS, POTIONS, ENCHANTMENTS, MENU_TYPES, RECIPE_SERIALIZERS, RECIPE_TYPES, SOUND_EVENTS);

    static {
        // Only these three entries are added, while the game also registers smelting, blasting,
        // smoking, stonecutting and other recipe types and serializers.
        RECIPE_SERIALIZERS.register(new ResourceLocation("crafting_shaped"), ShapedRecipe.SERIALIZER);
        RECIPE_SERIALIZERS.register(new ResourceLocation("crafting_shapeless"), ShapelessRecipe.SERIALIZER);
        RECIPE_TYPES.register(new ResourceLocation("crafting"), RecipeType.f_44107_);
    }

    private ForgeRegistries() {
    }

    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        for (IForgeRegistry<?> registry : ALL) {
            if (registry.getRegistryName().equals(key.location())) {
                return (IForgeRegistry<V>) registry;
            }
        }
        throw new IllegalArgumentException("No registry " + key.location());
    }
}
