/*
 * Holds one queued crafting request as a fixed value: the recipe and its id, a batch amount, and
 * the player's choices for leather dyes, tag ingredients, sub-recipes, fireworks, repairs and a
 * shulker source slot. The constructor takes immutable copies of every selection map, so later
 * edits to the caller's maps don't reach the queued entry, and the getters hand those unmodifiable
 * maps straight back. The display stack is passed through m_41777_ both when stored and when read.
 */
package com.soldedor.gad.menu;

import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.GadCraftingRecipe;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class QueuedCraft {
    private final ResourceLocation recipeId;
    private final GadCraftingRecipe recipe;
    private final int amount;
    private final Map<ResourceLocation, Integer> leatherDyeSelections;
    private final int shulkerSourceSlot;
    private final Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections;
    private final Map<Integer, ResourceLocation> subRecipeSelections;
    private final FireworkCraftSelection fireworkSelection;
    private final Map<Integer, Integer> repairSelections;
    private final ItemStack displayStack;

    public QueuedCraft(
            ResourceLocation recipeId,
            GadCraftingRecipe recipe,
            int amount,
            Map<ResourceLocation, Integer> leatherDyeSelections,
            int shulkerSourceSlot,
            Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
            Map<Integer, ResourceLocation> subRecipeSelections,
            FireworkCraftSelection fireworkSelection,
            Map<Integer, Integer> repairSelections,
            ItemStack displayStack
    ) {
        this.recipeId = recipeId;
        this.recipe = recipe;
        // Clamps the amount so a request is always at least one craft: 0 or -3 becomes 1, while 5
        // stays 5.
        this.amount = Math.max(1, amount);
        // Map.copyOf throws NullPointerException on a null map, key or value, so callers must pass
        // empty maps rather than null for unused selections.
        this.leatherDyeSelections = Map.copyOf(leatherDyeSelections);
        // Stored as given, with no range check against any container.
        this.shulkerSourceSlot = shulkerSourceSlot;
        this.tagIngredientSelections = copyNestedSelections(tagIngredientSelections);
        this.subRecipeSelections = Map.copyOf(subRecipeSelections);
        this.fireworkSelection = fireworkSelection;
        this.repairSelections = Map.copyOf(repairSelections);
        this.displayStack = displayStack.m_41777_();
    }

    public ResourceLocation recipeId() {
        return this.recipeId;
    }

    public GadCraftingRecipe recipe() {
        return this.recipe;
    }

    public int amount() {
        return this.amount;
    }

    public Map<ResourceLocation, Integer> leatherDyeSelections() {
        return this.leatherDyeSelections;
    }

    public int shulkerSourceSlot() {
        return this.shulkerSourceSlot;
    }

    public Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections() {
        return this.tagIngredientSelections;
    }

    public Map<Integer, ResourceLocation> subRecipeSelections() {
        return this.subRecipeSelections;
    }

    public FireworkCraftSelection fireworkSelection() {
        return this.fireworkSelection;
    }

    public Map<Integer, Integer> repairSelections() {
        return this.repairSelections;
    }

    public ItemStack displayStack() {
        return this.displayStack.m_41777_();
    }

    /**
     * Copies both levels so no inner map stays shared with the caller. The outer Map.copyOf
     * returns an unmodifiable map whose iteration order is unspecified, so look ingredient indices
     * up by key rather than relying on their order.
     */
    private static Map<Integer, Map<ResourceLocation, Integer>> copyNestedSelections(Map<Integer, Map<ResourceLocation, Integer>> selections) {
        Map<Integer, Map<ResourceLocation, Integer>> copy = new LinkedHashMap<>();
        selections.forEach((ingredientIndex, selectionMap) -> copy.put(ingredientIndex, Map.copyOf(selectionMap)));
        return Map.copyOf(copy);
    }
}
