// Stand-in for Minecraft: a recipe type.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Not registered, unlike Minecraft's crafting type.
     */
    RecipeType<CraftingRecipe> f_44107_ = simple(new ResourceLocation("crafting"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            public String toString() {
                return id.toString();
            }
        };
    }
}
