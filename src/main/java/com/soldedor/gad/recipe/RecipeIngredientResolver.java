/*
 * Searches a given list of GadCraftingRecipe for those whose result passes an ingredient test, or
 * whose result has the same m_41720_ as a stack. Both searches skip the recipe kinds listed in
 * isSpecialRecipe. craftCountNeeded turns a wanted amount into a number of crafts, and
 * MAX_RECURSIVE_DEPTH is exposed to callers but used nowhere in this class.
 */
package com.soldedor.gad.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class RecipeIngredientResolver {
    private static final int MAX_RECURSIVE_DEPTH = 5;

    private RecipeIngredientResolver() {
    }

    public static int getMaxRecursiveDepth() {
        return MAX_RECURSIVE_DEPTH;
    }

    public static List<GadCraftingRecipe> findRecipesProducingIngredient(Ingredient ingredient, List<GadCraftingRecipe> allRecipes) {
        List<GadCraftingRecipe> matching = new ArrayList<>();
        for (GadCraftingRecipe recipe : allRecipes) {
            if (isSpecialRecipe(recipe)) {
                continue;
            }

            // The result is taken with a null argument, and results for which m_41619_ holds are
            // never matched.
            ItemStack result = recipe.m_8043_(null);
            if (!result.m_41619_() && ingredient.test(result)) {
                matching.add(recipe);
            }
        }
        return matching;
    }

    public static List<GadCraftingRecipe> findRecipesProducingItem(ItemStack output, List<GadCraftingRecipe> allRecipes) {
        List<GadCraftingRecipe> matching = new ArrayList<>();
        for (GadCraftingRecipe recipe : allRecipes) {
            if (isSpecialRecipe(recipe)) {
                continue;
            }

            ItemStack result = recipe.m_8043_(null);
            // Matching is only by identity of m_41720_ with ==, so the needed stack's other data
            // plays no part.
            if (!result.m_41619_() && result.m_41720_() == output.m_41720_()) {
                matching.add(recipe);
            }
        }
        return matching;
    }

    /**
     * Rounds up: needing 10 with 4 per craft gives (10 + 3) / 4 = 3 crafts, which yield 12. A
     * result count of zero or less is treated as 1 to avoid dividing by zero.
     */
    public static int craftCountNeeded(GadCraftingRecipe subRecipe, int amountNeeded) {
        ItemStack result = subRecipe.m_8043_(null);
        int countPerCraft = result.m_41613_();
        if (countPerCraft <= 0) {
            countPerCraft = 1;
        }
        return (amountNeeded + countPerCraft - 1) / countPerCraft;
    }

    /**
     * A recipe of any of these kinds is left out of both searches.
     */
    private static boolean isSpecialRecipe(GadCraftingRecipe recipe) {
        return recipe.isLeatherDyeRecipe()
                || recipe.isShulkerBoxDyeRecipe()
                || recipe.isFireworkRecipe()
                || recipe.isFireworkStarRecipe()
                || recipe.isFireworkStarFadeRecipe()
                || recipe.isFireworkRocketRecipe()
                || recipe.isSuspiciousStewRecipe()
                || recipe.isTippedArrowRecipe()
                || recipe.isShieldDecorationRecipe()
                || recipe.isBannerDuplicationRecipe()
                || recipe.isMapCloningRecipe()
                || recipe.isMapExtendingRecipe()
                || recipe.isBookCloningRecipe()
                || recipe.isRepairItemRecipe()
                || recipe.isDecoratedPotRecipe();
    }
}
