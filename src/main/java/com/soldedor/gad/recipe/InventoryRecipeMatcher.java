/*
 * Decides whether a list of counted ingredients can be paid from the first inventory slots, at
 * most 36. It works on a simulated list of stacks built through m_41777_ and draws from them
 * greedily. matchAgainstStacks records per-slot consumption or stops at the first shortfall, while
 * the detailed variant lists every short ingredient. A successful result is applied to a real
 * inventory by consume. maxCraftable repeats the match on the same simulated list until a pass
 * fails.
 */
package com.soldedor.gad.recipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class InventoryRecipeMatcher {
    public static final int CRAFTING_SLOT_COUNT = 36;

    private InventoryRecipeMatcher() {
    }

    public static MatchResult match(List<CountedIngredient> ingredients, Inventory inventory) {
        List<ItemStack> simulatedStacks = new ArrayList<>(getCraftingSlotCount(inventory));
        for (int slot = 0; slot < getCraftingSlotCount(inventory); slot++) {
            simulatedStacks.add(inventory.m_8020_(slot).m_41777_());
        }

        return matchAgainstStacks(ingredients, simulatedStacks);
    }

    /**
     * Each successful pass shrinks the simulated stacks, so the loop counts how many full sets
     * fit. For example, with 2 planks needed and 5 held, the passes leave 3, then 1, then fail,
     * which returns 2.
     */
    public static int maxCraftable(List<CountedIngredient> ingredients, Inventory inventory) {
        List<ItemStack> simulatedStacks = new ArrayList<>(getCraftingSlotCount(inventory));
        for (int slot = 0; slot < getCraftingSlotCount(inventory); slot++) {
            simulatedStacks.add(inventory.m_8020_(slot).m_41777_());
        }

        int crafted = 0;
        while (true) {
            MatchResult matchResult = matchAgainstStacks(ingredients, simulatedStacks);
            if (!matchResult.matched()) {
                return crafted;
            }
            crafted++;
        }
    }

    public static MatchResult matchAgainstStacks(List<CountedIngredient> ingredients, List<ItemStack> simulatedStacks) {
        Map<Integer, Integer> consumption = new LinkedHashMap<>();
        // The ingredient with the fewest m_43908_ stacks goes first, then the larger count, then
        // the lower index. An ingredient that accepts only oak planks therefore takes them before
        // an any-planks ingredient could use them up.
        List<Integer> orderedIndices = IntStream.range(0, ingredients.size())
                .boxed()
                .sorted(Comparator.<Integer>comparingInt(index -> ingredients.get(index).ingredient().m_43908_().length)
                        .thenComparing(index -> -ingredients.get(index).count())
                        .thenComparingInt(Integer::intValue))
                .toList();

        for (int ingredientIndex : orderedIndices) {
            CountedIngredient countedIngredient = ingredients.get(ingredientIndex);
            int remaining = countedIngredient.count();
            // Slots are walked in ascending order, and each takes as much as its matching stack
            // holds until the count is met.
            for (int slot = 0; slot < simulatedStacks.size() && remaining > 0; slot++) {
                ItemStack stack = simulatedStacks.get(slot);
                if (stack.m_41619_() || !countedIngredient.ingredient().test(stack)) {
                    continue;
                }

                int used = Math.min(remaining, stack.m_41613_());
                // Shrinking the simulated stack makes later ingredients see only what is left.
                // merge adds up the amounts when two ingredients draw from one slot.
                stack.m_41774_(used);
                remaining -= used;
                consumption.merge(slot, used, Integer::sum);
            }

            // The match fails at the first unmet ingredient, and any stacks already shrunk in this
            // pass stay shrunk.
            if (remaining > 0) {
                return MatchResult.failure();
            }
        }

        return MatchResult.success(consumption);
    }

    public static DetailedMatchResult matchDetailedAgainstStacks(List<CountedIngredient> ingredients,
                                                                 List<ItemStack> simulatedStacks) {
        Map<Integer, Integer> consumption = new LinkedHashMap<>();
        List<MissingIngredient> missing = new ArrayList<>();
        List<Integer> orderedIndices = IntStream.range(0, ingredients.size())
                .boxed()
                .sorted(Comparator.<Integer>comparingInt(index -> ingredients.get(index).ingredient().m_43908_().length)
                        .thenComparing(index -> -ingredients.get(index).count())
                        .thenComparingInt(Integer::intValue))
                .toList();

        for (int ingredientIndex : orderedIndices) {
            CountedIngredient countedIngredient = ingredients.get(ingredientIndex);
            int remaining = countedIngredient.count();
            for (int slot = 0; slot < simulatedStacks.size() && remaining > 0; slot++) {
                ItemStack stack = simulatedStacks.get(slot);
                if (stack.m_41619_() || !countedIngredient.ingredient().test(stack)) {
                    continue;
                }

                int used = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(used);
                remaining -= used;
                consumption.merge(slot, used, Integer::sum);
            }

            // Unlike matchAgainstStacks, this keeps going, so every short ingredient is reported
            // with its index in the caller's list and its shortfall.
            if (remaining > 0) {
                missing.add(new MissingIngredient(ingredientIndex, remaining));
            }
        }

        if (missing.isEmpty()) {
            return DetailedMatchResult.success(consumption);
        }
        // On failure the consumption gathered so far is discarded, and only the missing list is
        // returned.
        return DetailedMatchResult.failure(missing);
    }

    /**
     * Takes whichever is smaller, 36 or the inventory's m_6643_.
     */
    public static int getCraftingSlotCount(Inventory inventory) {
        return Math.min(CRAFTING_SLOT_COUNT, inventory.m_6643_());
    }

    public static boolean isCraftingSlot(Inventory inventory, int slot) {
        return slot >= 0 && slot < getCraftingSlotCount(inventory);
    }

    /**
     * consumption maps a slot index to the amount to remove. It is copied on success and empty on
     * failure.
     */
    public record MatchResult(boolean matched, Map<Integer, Integer> consumption) {
        public static MatchResult success(Map<Integer, Integer> consumption) {
            return new MatchResult(true, Map.copyOf(consumption));
        }

        public static MatchResult failure() {
            return new MatchResult(false, Map.of());
        }

        public void consume(Inventory inventory) {
            // Removal goes through m_7407_ slot by slot, and a failed result removes nothing
            // because its map is empty.
            consumption.forEach((slot, amount) -> inventory.m_7407_(slot, amount));
        }
    }

    public record MissingIngredient(int ingredientIndex, int remainingCount) {
    }

    public record DetailedMatchResult(boolean matched,
                                      Map<Integer, Integer> consumption,
                                      List<MissingIngredient> missing) {
        public static DetailedMatchResult success(Map<Integer, Integer> consumption) {
            return new DetailedMatchResult(true, Map.copyOf(consumption), List.of());
        }

        public static DetailedMatchResult failure(List<MissingIngredient> missing) {
            return new DetailedMatchResult(false, Map.of(), List.copyOf(missing));
        }

        public void consume(Inventory inventory) {
            consumption.forEach((slot, amount) -> inventory.m_7407_(slot, amount));
        }
    }
}
