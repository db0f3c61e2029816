/*
 * Registers the serializer for GadCraftingRecipe under "gad:gad_crafting"; the entry exists only
 * after register attaches the deferred register to the mod event bus.
 */
package com.soldedor.gad.registry;

import com.soldedor.gad.recipe.GadCraftingRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GadRecipeSerializers {
    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "gad");

    /**
     * The id matches the one used for the recipe type, so both registrations share one name; a new
     * Serializer instance is built when the deferred register fires.
     */
    public static final RegistryObject<RecipeSerializer<GadCraftingRecipe>> GAD_CRAFTING =
            RECIPE_SERIALIZERS.register("gad_crafting", GadCraftingRecipe.Serializer::new);

    private GadRecipeSerializers() {
    }

    public static void register(IEventBus modBus) {
        RECIPE_SERIALIZERS.register(modBus);
    }
}
