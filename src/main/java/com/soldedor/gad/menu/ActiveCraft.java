/*
 * Tracks one queued timed crafting job: the recipe, the number of repetitions left, a
 * per-repetition tick countdown, the player's selections, and the inputs and outputs reserved for
 * each remaining repetition. A caller calls tick() until it returns true, then completeOneCraft()
 * and consumeReservedStep() to drop the finished repetition, and startNextCraft() to rearm the
 * timer while hasMoreCrafts() holds. The reservation lists are ordered by repetition, so index 0
 * belongs to the craft currently running.
 */
package com.soldedor.gad.menu;

import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.GadCraftingRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ActiveCraft {
    private final ResourceLocation recipeId;
    private final GadCraftingRecipe recipe;
    private final int ticksPerCraft;
    /**
     * The selection maps and the firework selection are kept by reference, so later changes made
     * to them by the caller are visible here.
     */
    private final Map<ResourceLocation, Integer> leatherDyeSelections;
    private final int shulkerSourceSlot;
    private final Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections;
    private final Map<Integer, ResourceLocation> subRecipeSelections;
    private final FireworkCraftSelection fireworkSelection;
    private final Map<Integer, Integer> repairSelections;
    /**
     * The outer lists are mutable so finished repetitions can be removed from the front; only
     * reservedOutputs decides hasReservation().
     */
    private final List<List<ItemStack>> reservedInputsPerCraft;
    private final List<ItemStack> reservedOutputs;
    private int craftsRemaining;
    private int ticksRemaining;

    public ActiveCraft(ResourceLocation recipeId,
                       GadCraftingRecipe recipe,
                       int craftsRemaining,
                       int ticksPerCraft,
                       Map<ResourceLocation, Integer> leatherDyeSelections,
                       int shulkerSourceSlot,
                       Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                       Map<Integer, ResourceLocation> subRecipeSelections,
                       FireworkCraftSelection fireworkSelection,
                       Map<Integer, Integer> repairSelections,
                       List<List<ItemStack>> reservedInputsPerCraft,
                       List<ItemStack> reservedOutputs) {
        this.recipeId = recipeId;
        this.recipe = recipe;
        this.craftsRemaining = craftsRemaining;
        this.ticksPerCraft = ticksPerCraft;
        this.leatherDyeSelections = leatherDyeSelections;
        this.shulkerSourceSlot = shulkerSourceSlot;
        this.tagIngredientSelections = tagIngredientSelections;
        this.subRecipeSelections = subRecipeSelections;
        this.fireworkSelection = fireworkSelection;
        this.repairSelections = repairSelections;
        // Each inner list goes through List.copyOf, which yields an unmodifiable list and throws
        // NullPointerException for a null element.
        this.reservedInputsPerCraft = new ArrayList<>();
        for (List<ItemStack> inputs : reservedInputsPerCraft) {
            this.reservedInputsPerCraft.add(List.copyOf(inputs));
        }
        this.reservedOutputs = new ArrayList<>();
        for (ItemStack output : reservedOutputs) {
            this.reservedOutputs.add(output.m_41777_());
        }
        // The first repetition's countdown is armed here, so no startNextCraft() call is needed
        // before the first tick().
        this.ticksRemaining = ticksPerCraft;
    }

    public ResourceLocation recipeId() {
        return recipeId;
    }

    public GadCraftingRecipe recipe() {
        return recipe;
    }

    public int craftsRemaining() {
        return craftsRemaining;
    }

    public int ticksPerCraft() {
        return ticksPerCraft;
    }

    public Map<ResourceLocation, Integer> leatherDyeSelections() {
        return leatherDyeSelections;
    }

    public int shulkerSourceSlot() {
        return shulkerSourceSlot;
    }

    public Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections() {
        return tagIngredientSelections;
    }

    public Map<Integer, ResourceLocation> subRecipeSelections() {
        return subRecipeSelections;
    }

    public FireworkCraftSelection fireworkSelection() {
        return fireworkSelection;
    }

    public Map<Integer, Integer> repairSelections() {
        return repairSelections;
    }

    public boolean hasReservation() {
        // Only the output list is checked, so inputs alone do not count as a reservation.
        return !reservedOutputs.isEmpty();
    }

    public int ticksRemaining() {
        return ticksRemaining;
    }

    /**
     * Returns a copy of the currently reserved output.
     */
    public ItemStack currentReservedOutput() {
        return reservedOutputs.isEmpty() ? ItemStack.f_41583_ : reservedOutputs.get(0).m_41777_();
    }

    /**
     * Returns a flattened snapshot of all reserved inputs across all crafts.
     * Do NOT cache or mutate the returned stacks.
     */
    public List<ItemStack> remainingReservedInputs() {
        // The outer list is new on each call, but it holds the same stack objects stored in
        // reservedInputsPerCraft, so changing them would change the reservation.
        List<ItemStack> remaining = new ArrayList<>();
        for (List<ItemStack> craftInputs : reservedInputsPerCraft) {
            remaining.addAll(craftInputs);
        }
        return remaining;
    }

    public boolean tick() {
        // The guarded decrement keeps the counter at zero. With ticksPerCraft 40, the 40th call
        // returns true and later calls keep returning true until startNextCraft() resets it. With
        // ticksPerCraft 0, the first call already returns true.
        if (ticksRemaining > 0) {
            ticksRemaining--;
        }
        return ticksRemaining <= 0;
    }

    public void completeOneCraft() {
        // Never drops below zero, so calls after the last repetition change nothing; starting from
        // 3, three calls reach 0 and hasMoreCrafts() turns false.
        if (craftsRemaining > 0) {
            craftsRemaining--;
        }
    }

    public boolean hasMoreCrafts() {
        return craftsRemaining > 0;
    }

    public void startNextCraft() {
        ticksRemaining = ticksPerCraft;
    }

    public void consumeReservedStep() {
        // Removes the front entry of each list independently, moving the next repetition's
        // reservation to index 0; an empty list is left as is.
        if (!reservedInputsPerCraft.isEmpty()) {
            reservedInputsPerCraft.remove(0);
        }
        if (!reservedOutputs.isEmpty()) {
            reservedOutputs.remove(0);
        }
    }
}
