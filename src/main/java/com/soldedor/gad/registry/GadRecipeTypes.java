/*
 * Registers the recipe type "gad:gad_crafting" through a deferred register keyed by
 * Registries.f_256954_, which must be attached to the mod event bus via register before the type
 * is available.
 */
package com.soldedor.gad.registry;

import com.soldedor.gad.recipe.GadCraftingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class GadRecipeTypes {
    private static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.f_256954_, "gad");

    public static final RegistryObject<RecipeType<GadCraftingRecipe>> GAD_CRAFTING =
            RECIPE_TYPES.register("gad_crafting", () -> new RecipeType<>() {
                // The anonymous type carries no other state, so toString is its only readable
                // identity; it returns the same id used for registration so logs show a meaningful
                // name.
                @Override
                public String toString() {
                    return "gad:gad_crafting";
                }
            });

    private GadRecipeTypes() {
    }

    public static void register(IEventBus modBus) {
        RECIPE_TYPES.register(modBus);
    }
}
