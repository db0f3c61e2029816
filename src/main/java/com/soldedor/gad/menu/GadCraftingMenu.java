/*
 * Crafts straight from the player's inventory without a crafting grid, using a sorted list of
 * GadCraftingRecipe built from the level's recipes when the menu opens. The public craft overloads
 * fill in defaults and pass everything to craftInternal. craftInternal checks crafting-table
 * access, hands special recipes to their own handlers, and otherwise re-matches and consumes once
 * per requested craft, falling back to craftRecursive when nothing could be made. Every successful
 * path passes results to moveResultToPlayerInventory and then runs the same change-notification
 * calls. The availability queries share recursiveResolvableCache, which is cleared whenever a hash
 * of the crafting-slot contents changes.
 */
package com.soldedor.gad.menu;

import com.soldedor.gad.compat.PackratIntegration;
import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.FireworkHelper;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import com.soldedor.gad.recipe.RecipeIngredientResolver;
import com.soldedor.gad.registry.GadMenuTypes;
import com.soldedor.gad.util.CraftingTableAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Menu that holds no items of its own: every craft reads and writes the player's Inventory
 * directly, and its slots are the player's slots placed off-screen.
 */
public final class GadCraftingMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 404;
    public static final int IMAGE_HEIGHT = 250;
    private final Inventory inventory;
    /**
     * Built once in the constructor and never rebuilt, so recipe lookups by id and sub-recipe
     * searches only see the recipes present when the menu opened.
     */
    private final List<GadCraftingRecipe> recipes;
    /**
     * Maps a recipe id to the last canResolveRecursively answer for it. An entry is valid only
     * while recursiveCacheInventoryHash still matches the current crafting-slot contents.
     */
    private final Map<ResourceLocation, Boolean> recursiveResolvableCache = new HashMap<>();
    /**
     * Hash of the crafting slots taken when the cache was last cleared, compared by
     * refreshRecursiveCacheIfInventoryChanged before the cache is read.
     */
    private int recursiveCacheInventoryHash;

    /**
     * Produced by getCraftCheck. INVALID_RECIPE comes only from the id overload when no recipe has
     * that id. MISSING_CRAFTING_TABLE is reported only when the items are already present.
     */
    public enum CraftCheckResult {
        AVAILABLE,
        AVAILABLE_VIA_RECURSIVE_CRAFT,
        MISSING_ITEMS,
        MISSING_CRAFTING_TABLE,
        INVALID_RECIPE
    }

    public GadCraftingMenu(int containerId, Inventory inventory) {
        super(GadMenuTypes.GAD_CRAFTING.get(), containerId);
        this.inventory = inventory;
        this.recipes = GadCraftingRecipe.collectSorted(
                inventory.f_35978_.m_9236_().m_7465_(),
                inventory
        );
        // Seeding the hash here means the first refresh does not wipe the empty cache for nothing.
        this.recursiveCacheInventoryHash = computeRecursiveCacheInventoryHash();
        // The queue sync happens only for a ServerPlayer owner; a menu built for any other Player
        // skips it.
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            GadCraftManager.syncQueue(serverPlayer);
        }
        // Slots must be added after the fields are set, because the menu's slot list is what the
        // container machinery sees.
        addHiddenInventorySlots(inventory);
    }

    /**
     * Folds, for each crafting slot in order, the item's id from Item.m_41393_, the stack count
     * and the hash of its tag (0 when there is none) into a 31-based rolling hash. Because of
     * this, moving or splitting stacks also changes the value, not only the item totals.
     */
    private int computeRecursiveCacheInventoryHash() {
        int hash = 1;
        for (int slot = 0, count = InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot < count; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            hash = 31 * hash + Item.m_41393_(stack.m_41720_());
            hash = 31 * hash + stack.m_41613_();
            hash = 31 * hash + (stack.m_41782_() ? stack.m_41783_().hashCode() : 0);
        }
        return hash;
    }

    /**
     * Must run before any read of recursiveResolvableCache, so that answers computed for an older
     * inventory are dropped.
     */
    private void refreshRecursiveCacheIfInventoryChanged() {
        int currentHash = computeRecursiveCacheInventoryHash();
        if (currentHash != recursiveCacheInventoryHash) {
            recursiveCacheInventoryHash = currentHash;
            recursiveResolvableCache.clear();
        }
    }

    /**
     * Checks cheapest first. A null recipe, recursion turned off in config, or missing table
     * access gives false at once. A recipe that can already be crafted directly gives true without
     * touching the cache. Only the remaining case pays for the recursive search, and its answer is
     * then stored under the recipe id.
     */
    public boolean isRecursivelyCraftable(GadCraftingRecipe recipe) {
        // Table access is checked here only for the top-level recipe; canResolveRecursively checks
        // the sub-recipes itself at depth above zero.
        if (recipe == null || !GadConfig.enableRecursiveIngredientCrafting() || !hasRequiredCraftingTableAccess(recipe)) {
            return false;
        }
        if (recipe.maxCraftable(inventory) > 0) {
            return true;
        }
        refreshRecursiveCacheIfInventoryChanged();
        Boolean cached = recursiveResolvableCache.get(recipe.m_6423_());
        if (cached != null) {
            return cached;
        }
        // The search starts at depth 0 with an empty chain, so the top-level recipe's own table
        // check is not repeated inside it.
        boolean resolvable = canResolveRecursively(recipe, 0, new HashSet<>());
        recursiveResolvableCache.put(recipe.m_6423_(), resolvable);
        return resolvable;
    }

    /**
     * The menu's constructor runs through the provider's lambda, so the recipe list and hidden
     * slots are set up for whichever Inventory the provider is handed.
     */
    public static void openFor(ServerPlayer player) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new GadCraftingMenu(containerId, inventory),
                Component.m_237115_("screen.gad.title")
        ));
    }

    public List<GadCraftingRecipe> getRecipes() {
        return recipes;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Only AVAILABLE counts; a recipe that can be made only through sub-crafts gives false here
     * even though craft can still succeed on it.
     */
    public boolean canCraft(ResourceLocation recipeId) {
        return getCraftCheck(recipeId) == CraftCheckResult.AVAILABLE;
    }

    public int getMaxCraftable(ResourceLocation recipeId) {
        return getRecipe(recipeId)
                .map(this::getMaxCraftable)
                .orElse(0);
    }

    /**
     * Gives the recipe's own maxCraftable count, but forces it to 0 when table access is missing.
     * For example, 5 possible crafts of a large recipe without an accessible table gives 0.
     */
    public int getMaxCraftable(GadCraftingRecipe recipe) {
        int maxCraftable = recipe.maxCraftable(inventory);
        if (maxCraftable <= 0) {
            return 0;
        }

        return hasRequiredCraftingTable(recipe) ? maxCraftable : 0;
    }

    public boolean hasRequiredCraftingTable(GadCraftingRecipe recipe) {
        return hasRequiredCraftingTableAccess(recipe);
    }

    public CraftCheckResult getCraftCheck(ResourceLocation recipeId) {
        return getRecipe(recipeId)
                .map(this::getCraftCheck)
                .orElse(CraftCheckResult.INVALID_RECIPE);
    }

    /**
     * Items are checked before the table. For example, with no items and no table the result is
     * MISSING_ITEMS, because isRecursivelyCraftable itself returns false when access is missing.
     * MISSING_CRAFTING_TABLE appears only when at least one craft's worth of items is in the
     * inventory.
     */
    public CraftCheckResult getCraftCheck(GadCraftingRecipe recipe) {
        int maxCraftable = recipe.maxCraftable(inventory);
        if (maxCraftable <= 0) {
            return isRecursivelyCraftable(recipe) ? CraftCheckResult.AVAILABLE_VIA_RECURSIVE_CRAFT : CraftCheckResult.MISSING_ITEMS;
        }

        if (!hasRequiredCraftingTableAccess(recipe)) {
            return CraftCheckResult.MISSING_CRAFTING_TABLE;
        }

        return CraftCheckResult.AVAILABLE;
    }

    /**
     * The defaults used here and in the next overloads are: no dye choices, shulker source slot
     * -1, no tag or sub-recipe choices, FireworkCraftSelection.empty() and no repair choices.
     */
    public boolean craft(ResourceLocation recipeId, int requestedAmount) {
        return craft(recipeId, requestedAmount, Map.of(), -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
    }

    public boolean craft(ResourceLocation recipeId,
                         int requestedAmount,
                         Map<ResourceLocation, Integer> leatherDyeSelections) {
        return craft(recipeId, requestedAmount, leatherDyeSelections, -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
    }

    public boolean craft(ResourceLocation recipeId,
                         int requestedAmount,
                         Map<ResourceLocation, Integer> leatherDyeSelections,
                         Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                         FireworkCraftSelection fireworkSelection) {
        return craft(recipeId, requestedAmount, leatherDyeSelections, -1, tagIngredientSelections, fireworkSelection, Map.of());
    }

    public boolean craft(ResourceLocation recipeId,
                         int requestedAmount,
                         Map<ResourceLocation, Integer> leatherDyeSelections,
                         int shulkerSourceSlot,
                         Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                         FireworkCraftSelection fireworkSelection,
                         Map<Integer, Integer> repairSelections) {
        return craft(recipeId, requestedAmount, leatherDyeSelections, shulkerSourceSlot, tagIngredientSelections, Map.of(), fireworkSelection, repairSelections);
    }

    /**
     * Skips only the top-level table check; sub-recipes reached through craftRecursive at depth
     * above zero are still checked for access.
     */
    public boolean craftIgnoringCraftingTableAccess(ResourceLocation recipeId,
                                                    int requestedAmount,
                                                    Map<ResourceLocation, Integer> leatherDyeSelections,
                                                    int shulkerSourceSlot,
                                                    Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                                                    Map<Integer, ResourceLocation> subRecipeSelections,
                                                    FireworkCraftSelection fireworkSelection,
                                                    Map<Integer, Integer> repairSelections) {
        return craftInternal(recipeId, requestedAmount, leatherDyeSelections, shulkerSourceSlot,
                tagIngredientSelections, subRecipeSelections, fireworkSelection, repairSelections, true);
    }

    public boolean craft(ResourceLocation recipeId,
                         int requestedAmount,
                         Map<ResourceLocation, Integer> leatherDyeSelections,
                         int shulkerSourceSlot,
                         Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                         Map<Integer, ResourceLocation> subRecipeSelections,
                         FireworkCraftSelection fireworkSelection,
                         Map<Integer, Integer> repairSelections) {
        return craftInternal(recipeId, requestedAmount, leatherDyeSelections, shulkerSourceSlot,
                tagIngredientSelections, subRecipeSelections, fireworkSelection, repairSelections, false);
    }

    /**
     * Returns true when at least one craft happened, even if fewer than requestedAmount were made.
     * A zero or negative amount, or an unknown id, fails before anything is read from the
     * inventory.
     */
    private boolean craftInternal(ResourceLocation recipeId,
                                  int requestedAmount,
                                  Map<ResourceLocation, Integer> leatherDyeSelections,
                                  int shulkerSourceSlot,
                                  Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                                  Map<Integer, ResourceLocation> subRecipeSelections,
                                  FireworkCraftSelection fireworkSelection,
                                  Map<Integer, Integer> repairSelections,
                                  boolean ignoreCraftingTableAccess) {
        Optional<GadCraftingRecipe> optionalRecipe = getRecipe(recipeId);
        if (optionalRecipe.isEmpty() || requestedAmount <= 0) {
            return false;
        }

        GadCraftingRecipe recipe = optionalRecipe.get();
        if (!ignoreCraftingTableAccess && !hasRequiredCraftingTableAccess(recipe)) {
            return false;
        }

        // The special handlers are tried in a fixed order. Each one ignores the option maps it
        // does not use, and several of them always make exactly one item whatever amount was
        // requested.
        if (recipe.isLeatherDyeRecipe() || recipe.isShulkerBoxDyeRecipe()) {
            return craftLeatherDyeRecipe(recipe, leatherDyeSelections, shulkerSourceSlot);
        }

        if (recipe.isFireworkRecipe()) {
            return craftFireworkRecipe(recipe, fireworkSelection);
        }
        if (recipe.isSuspiciousStewRecipe()) {
            return craftSuspiciousStewRecipe(recipe, requestedAmount);
        }
        if (recipe.isTippedArrowRecipe()) {
            return craftTippedArrowRecipe(recipe, requestedAmount);
        }
        if (recipe.isShieldDecorationRecipe()) {
            return craftShieldDecorationRecipe(recipe);
        }
        if (recipe.isBannerDuplicationRecipe()) {
            return craftBannerDuplicationRecipe(recipe, requestedAmount);
        }
        if (recipe.isMapCloningRecipe()) {
            return craftMapCloningRecipe(recipe, requestedAmount);
        }
        if (recipe.isMapExtendingRecipe()) {
            return craftMapExtendingRecipe(recipe);
        }
        if (recipe.isBookCloningRecipe()) {
            return craftBookCloningRecipe(recipe, requestedAmount);
        }
        if (recipe.isRepairItemRecipe()) {
            return craftRepairItemRecipe(recipe, repairSelections);
        }
        // Decorated pots always go through the tag-selection path with an amount of 1, even when
        // no selections were given; craftTagSelectedRecipe then rejects a selection map whose size
        // does not match the ingredient count.
        if (recipe.isDecoratedPotRecipe()) {
            return craftTagSelectedRecipe(recipe, 1, tagIngredientSelections);
        }
        if (!tagIngredientSelections.isEmpty()) {
            return craftTagSelectedRecipe(recipe, requestedAmount, tagIngredientSelections);
        }

        // Matching again each time is needed because every craft changes the inventory. For
        // example, asking for 4 when the items cover 2 crafts gives 2 crafts, and the third match
        // fails and ends the loop.
        int craftedAmount = 0;
        for (int i = 0; i < requestedAmount; i++) {
            InventoryRecipeMatcher.MatchResult matchResult = recipe.matchInventory(inventory);
            if (!matchResult.matched()) {
                break;
            }

            // The result is built before consume so that getResultItem sees the inputs still in
            // the inventory.
            ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
            moveResultToPlayerInventory(result.m_41777_());
            matchResult.consume(inventory);
            craftedAmount++;
        }

        // The notification calls run only when something changed; this same sequence closes every
        // successful craft in this class.
        if (craftedAmount > 0) {
            inventory.m_6596_();
            if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_36095_.m_6199_(inventory);
                serverPlayer.f_36095_.m_38946_();
            }
            m_38946_();
            return true;
        }

        // Sub-crafting is tried only when not even one direct craft succeeded, and it receives the
        // full requested amount.
        if (GadConfig.enableRecursiveIngredientCrafting() && craftedAmount == 0) {
            return craftRecursive(recipe, requestedAmount, subRecipeSelections, new HashSet<>(), 0);
        }

        return false;
    }

    /**
     * Builds a real gridSize by gridSize crafting container from the chosen inventory slots and
     * lets the level's recipe manager decide the recipe. sourceSlots lists the cells row by row,
     * and a negative entry means an empty cell.
     */
    public boolean manualCraft(int gridSize, List<Integer> sourceSlots) {
        if (!GadConfig.enableManualCraft()) {
            return false;
        }

        // For example, gridSize 2 needs exactly 4 entries and gridSize 3 needs exactly 9; any
        // other size is refused.
        if ((gridSize != 2 && gridSize != 3) || sourceSlots.size() != gridSize * gridSize) {
            return false;
        }

        if (gridSize == 3 && !CraftingTableAccess.hasAccessibleCraftingTable(inventory.f_35978_)) {
            return false;
        }

        TransientCraftingContainer craftingGrid = new TransientCraftingContainer(this, gridSize, gridSize);
        // Counts how many cells draw from the same slot, so one stack can fill several cells only
        // if it holds enough items. For example, a slot with 2 items used in three cells passes
        // twice and fails on the third.
        Map<Integer, Integer> slotUseCounts = new HashMap<>();
        for (int cellIndex = 0; cellIndex < sourceSlots.size(); cellIndex++) {
            int slotIndex = sourceSlots.get(cellIndex);
            if (slotIndex < 0) {
                craftingGrid.m_6836_(cellIndex, ItemStack.f_41583_);
                continue;
            }
            if (slotIndex >= InventoryRecipeMatcher.getCraftingSlotCount(inventory)) {
                return false;
            }

            slotUseCounts.merge(slotIndex, 1, Integer::sum);
            ItemStack stack = inventory.m_8020_(slotIndex);
            if (stack.m_41619_() || stack.m_41613_() < slotUseCounts.get(slotIndex)) {
                return false;
            }

            // Each cell gets a one-item copy, so the container never shares a stack object with
            // the inventory.
            ItemStack singleItem = stack.m_41777_();
            singleItem.m_41764_(1);
            craftingGrid.m_6836_(cellIndex, singleItem);
        }

        Optional<CraftingRecipe> optionalRecipe = inventory.f_35978_.m_9236_().m_7465_()
                .m_44015_(RecipeType.f_44107_, craftingGrid, inventory.f_35978_.m_9236_());
        if (optionalRecipe.isEmpty()) {
            return false;
        }

        CraftingRecipe recipe = optionalRecipe.get();
        ItemStack result = recipe.m_5874_(craftingGrid, inventory.f_35978_.m_9236_().m_9598_());
        if (result.m_41619_()) {
            return false;
        }

        // The result is moved before the inputs are taken; nothing can fail after this point, so
        // the craft is never half done.
        moveResultToPlayerInventory(result.m_41777_());

        // remainingItems is indexed by grid cell, which matches sourceSlots because each cell
        // index was placed at the same position above.
        NonNullList<ItemStack> remainingItems = recipe.m_7457_(craftingGrid);
        for (int cellIndex = 0; cellIndex < sourceSlots.size(); cellIndex++) {
            int slotIndex = sourceSlots.get(cellIndex);
            if (slotIndex < 0) {
                continue;
            }

            // Takes one item per filled cell, so a slot used in three cells gives up three items
            // over this loop.
            inventory.m_7407_(slotIndex, 1);
            ItemStack remaining = remainingItems.get(cellIndex);
            if (!remaining.m_41619_()) {
                moveResultToPlayerInventory(remaining.m_41777_());
            }
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Crafts with the player's exact item choices for tag ingredients. It simulates every craft on
     * copied stacks, collects the per-slot amounts in one consumption map, and changes the real
     * inventory only once, after at least one craft has been proven.
     */
    private boolean craftTagSelectedRecipe(GadCraftingRecipe recipe,
                                           int requestedAmount,
                                           Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections) {
        if (recipe.isDecoratedPotRecipe()) {
            // A decorated pot needs a selection for every ingredient index from 0 up, each adding
            // up to exactly that ingredient's count, so no ingredient is left for automatic
            // matching.
            if (tagIngredientSelections.size() != recipe.countedIngredients().size()) {
                return false;
            }

            for (int ingredientIndex = 0; ingredientIndex < recipe.countedIngredients().size(); ingredientIndex++) {
                Map<ResourceLocation, Integer> selectionMap = tagIngredientSelections.get(ingredientIndex);
                if (selectionMap == null) {
                    return false;
                }

                int requestedCount = selectionMap.values().stream().mapToInt(Integer::intValue).sum();
                if (requestedCount != recipe.countedIngredients().get(ingredientIndex).count()) {
                    return false;
                }
            }

            requestedAmount = 1;
        }

        // Copies cover the fixed CRAFTING_SLOT_COUNT slots; these copies are changed freely and
        // the real stacks stay untouched until the end.
        List<ItemStack> simulatedStacks = new ArrayList<>(InventoryRecipeMatcher.CRAFTING_SLOT_COUNT);
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
            simulatedStacks.add(inventory.m_8020_(slot).m_41777_());
        }

        LinkedHashMap<Integer, Integer> consumption = new LinkedHashMap<>();
        // Ingredients without an explicit selection are matched automatically against whatever the
        // selections leave over.
        List<CountedIngredient> remainingIngredients = new ArrayList<>();
        for (int ingredientIndex = 0; ingredientIndex < recipe.countedIngredients().size(); ingredientIndex++) {
            if (!tagIngredientSelections.containsKey(ingredientIndex)) {
                remainingIngredients.add(recipe.countedIngredients().get(ingredientIndex));
            }
        }

        int craftedAmount = 0;
        for (int attempt = 0; attempt < requestedAmount; attempt++) {
            // Each attempt works on its own copy so that a failed attempt leaves simulatedStacks
            // as it was after the last successful craft.
            List<ItemStack> attemptStacks = new ArrayList<>(simulatedStacks.size());
            for (ItemStack simulatedStack : simulatedStacks) {
                attemptStacks.add(simulatedStack.m_41777_());
            }

            LinkedHashMap<Integer, Integer> attemptConsumption = new LinkedHashMap<>();
            boolean selectionFailed = false;

            for (Map.Entry<Integer, Map<ResourceLocation, Integer>> selectionEntry : tagIngredientSelections.entrySet()) {
                int ingredientIndex = selectionEntry.getKey();
                // These checks do not depend on the attempt, so a bad index, a non-tag ingredient
                // or a wrong total fails on the first attempt, before anything is consumed.
                if (ingredientIndex < 0 || ingredientIndex >= recipe.countedIngredients().size()) {
                    return false;
                }

                CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
                if (!ingredient.isTagIngredient()) {
                    return false;
                }

                // The chosen counts must add up to the ingredient's count. For example, an
                // ingredient needing 4 accepts 2 of one item and 2 of another, but not 3 and 2.
                int requestedCount = selectionEntry.getValue().values().stream().mapToInt(Integer::intValue).sum();
                if (requestedCount != ingredient.count()) {
                    return false;
                }

                for (Map.Entry<ResourceLocation, Integer> itemEntry : selectionEntry.getValue().entrySet()) {
                    if (itemEntry.getValue() <= 0) {
                        return false;
                    }

                    if (!consumeSpecificIngredientSelection(
                            attemptStacks,
                            attemptConsumption,
                            ingredient.ingredient(),
                            itemEntry.getKey(),
                            itemEntry.getValue()
                    )) {
                        selectionFailed = true;
                        break;
                    }
                }

                if (selectionFailed) {
                    break;
                }
            }

            if (selectionFailed) {
                break;
            }

            // The leftover ingredients are matched against the stacks after this attempt's
            // selections are taken out, so the same items cannot be counted twice.
            InventoryRecipeMatcher.MatchResult matchResult = InventoryRecipeMatcher.matchAgainstStacks(remainingIngredients, attemptStacks);
            if (!matchResult.matched()) {
                break;
            }

            // Committing the attempt makes the next attempt start from stacks that already lack
            // this craft's inputs.
            simulatedStacks = attemptStacks;
            attemptConsumption.forEach((slotIndex, amount) -> consumption.merge(slotIndex, amount, Integer::sum));
            matchResult.consumption().forEach((slotIndex, amount) -> consumption.merge(slotIndex, amount, Integer::sum));
            craftedAmount++;
        }

        if (craftedAmount == 0) {
            return false;
        }

        // The result is built once from the selections and copied for each craft, so every output
        // is the same.
        ItemStack result = recipe.getTagSelectedResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, tagIngredientSelections);
        for (int craft = 0; craft < craftedAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        // Each slot's amount is taken out in a single call with the summed count collected across
        // all attempts.
        consumption.forEach(inventory::m_7407_);
        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Takes requestedCount units of exactly itemId from the simulated stacks, in slot order,
     * recording the amount taken per slot. A stack counts only if its registry id matches and the
     * ingredient accepts it. For example, needing 5 with 3 in slot 3 and 4 in slot 7 records {3:3,
     * 7:2}. A partial take still changes the stacks and the map, so callers pass copies.
     */
    private boolean consumeSpecificIngredientSelection(List<ItemStack> simulatedStacks,
                                                       Map<Integer, Integer> consumption,
                                                       Ingredient ingredient,
                                                       ResourceLocation itemId,
                                                       int requestedCount) {
        int remaining = requestedCount;
        for (int slot = 0; slot < simulatedStacks.size() && remaining > 0; slot++) {
            ItemStack stack = simulatedStacks.get(slot);
            ResourceLocation stackItemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (stack.m_41619_() || stackItemId == null || !stackItemId.equals(itemId) || !ingredient.test(stack)) {
                continue;
            }

            int used = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(used);
            remaining -= used;
            consumption.merge(slot, used, Integer::sum);
        }

        return remaining == 0;
    }

    /**
     * Handles both leather armour dyeing and shulker box dyeing. All checks run before anything is
     * taken, then one source item, the dyes and the result are processed in that order.
     */
    private boolean craftLeatherDyeRecipe(GadCraftingRecipe recipe,
                                          Map<ResourceLocation, Integer> leatherDyeSelections,
                                          int shulkerSourceSlot) {
        ItemStack sourceItem = recipe.isLeatherDyeRecipe()
                ? recipe.getLeatherArmorSource(inventory)
                : recipe.getShulkerBoxSource(inventory, shulkerSourceSlot);
        if (sourceItem.m_41619_()) {
            return false;
        }

        List<DyeItem> dyes = expandSelectedDyes(leatherDyeSelections);
        if (dyes.isEmpty()) {
            return false;
        }
        // A shulker box takes exactly one dye, so a selection of two dyes or of two of the same
        // dye is refused.
        if (recipe.isShulkerBoxDyeRecipe() && dyes.size() != 1) {
            return false;
        }
        if (!hasRequiredLeatherDyes(dyes)) {
            return false;
        }

        ItemStack result = recipe.isShulkerBoxDyeRecipe()
                ? recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, dyes, shulkerSourceSlot)
                : recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, dyes);
        if (result.m_41619_()) {
            return false;
        }

        // The slot comes from the same source choice used above: the caller's shulkerSourceSlot
        // for boxes, the recipe's leatherArmorSlot otherwise.
        inventory.m_7407_(recipe.isShulkerBoxDyeRecipe() ? shulkerSourceSlot : recipe.leatherArmorSlot(), 1);
        consumeSelectedDyes(dyes);
        moveResultToPlayerInventory(result.m_41777_());
        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Handles three cases: firework stars, star fading, and, in the last branch, rockets. Each
     * builds its result from the FireworkCraftSelection rather than from the inventory layout.
     */
    private boolean craftFireworkRecipe(GadCraftingRecipe recipe, FireworkCraftSelection selection) {
        ItemStack result;
        // The shape and effect extras are checked in the condition below and taken only
        // afterwards, one at a time.
        if (recipe.isFireworkStarRecipe()) {
            List<DyeItem> dyes = FireworkHelper.expandDyeSelections(selection.primaryDyes());
            // Each input is checked before any is taken (a mob head last, as its check takes it), so a missing one costs nothing.
            if (dyes.isEmpty()
                    || countInventoryItem(Items.f_42403_) < 1
                    || !hasRequiredLeatherDyes(dyes)
                    || selection.shape() == FireworkHelper.SHAPE_LARGE_BALL && countInventoryItem(Items.f_42613_) < 1
                    || selection.shape() == FireworkHelper.SHAPE_STAR && countInventoryItem(Items.f_42587_) < 1
                    || selection.shape() == FireworkHelper.SHAPE_BURST && countInventoryItem(Items.f_42402_) < 1
                    || selection.trail() && countInventoryItem(Items.f_42415_) < 1
                    || selection.flicker() && countInventoryItem(Items.f_42525_) < 1
                    || selection.shape() == FireworkHelper.SHAPE_CREEPER && !consumeAnyItem(List.of(
                            Items.f_42682_,
                            Items.f_42683_,
                            Items.f_42680_,
                            Items.f_260451_,
                            Items.f_42678_,
                            Items.f_42679_,
                            Items.f_42681_
                    ), 1)
                    || !consumeItem(Items.f_42403_, 1)
                    || !consumeSelectedDyes(dyes)) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_LARGE_BALL && !consumeItem(Items.f_42613_, 1)) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_STAR && !consumeItem(Items.f_42587_, 1)) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_BURST && !consumeItem(Items.f_42402_, 1)) {
                return false;
            }
            if (selection.trail() && !consumeItem(Items.f_42415_, 1)) {
                return false;
            }
            if (selection.flicker() && !consumeItem(Items.f_42525_, 1)) {
                return false;
            }
            result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, selection);
        } else if (recipe.isFireworkStarFadeRecipe()) {
            // The source star and the dyes are checked before anything is taken.
            ItemStack sourceStar = recipe.getFireworkStarSource(inventory);
            List<DyeItem> dyes = FireworkHelper.expandDyeSelections(selection.fadeDyes());
            if (sourceStar.m_41619_() || dyes.isEmpty() || !hasRequiredLeatherDyes(dyes)) {
                return false;
            }
            inventory.m_7407_(recipe.fireworkStarSlot(), 1);
            if (!consumeSelectedDyes(dyes)) {
                return false;
            }
            result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, selection);
        } else {
            // The rocket result is built before its inputs are taken. A flight of 0 passes both
            // checks, because consumeItem with a count of 0 succeeds without touching any slot.
            result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, selection);
            if (countInventoryItem(Items.f_42516_) < 1 || countInventoryItem(Items.f_42403_) < selection.flight()) {
                return false;
            }
            // Stars are taken before the other rocket inputs, using the exact slots and counts in
            // the selection.
            if (!consumeSelectedStars(selection.starSelections())) {
                return false;
            }
            if (!consumeItem(Items.f_42516_, 1) || !consumeItem(Items.f_42403_, selection.flight())) {
                return false;
            }
        }

        if (result.m_41619_()) {
            return false;
        }

        moveResultToPlayerInventory(result.m_41777_());
        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Makes at most as many stews as the recipe allows. It takes craftableAmount of each of the
     * three fixed items, then the same number from the recipe's flower slot. For example, asking
     * for 5 when 2 are possible takes 2 of each.
     */
    private boolean craftSuspiciousStewRecipe(GadCraftingRecipe recipe, int requestedAmount) {
        int craftableAmount = Math.min(requestedAmount, recipe.maxCraftable(inventory));
        if (craftableAmount <= 0) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }
        if (!consumeItem(Items.f_42399_, craftableAmount)
                || !consumeItem(Items.f_41952_, craftableAmount)
                || !consumeItem(Items.f_41953_, craftableAmount)) {
            return false;
        }

        inventory.m_7407_(recipe.suspiciousFlowerSlot(), craftableAmount);
        for (int craft = 0; craft < craftableAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    private boolean craftTippedArrowRecipe(GadCraftingRecipe recipe, int requestedAmount) {
        int craftableAmount = Math.min(requestedAmount, recipe.maxCraftable(inventory));
        if (craftableAmount <= 0) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }
        // Uses eight of Items.f_42412_ per craft; for example, 3 crafts need 24, and the whole
        // amount must be present or nothing is taken.
        if (!consumeItem(Items.f_42412_, craftableAmount * 8)) {
            return false;
        }

        // One item is taken from the potion slot per craft, matching the number of outputs.
        inventory.m_7407_(recipe.tippedArrowPotionSlot(), craftableAmount);
        for (int craft = 0; craft < craftableAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Always makes one item, taking one each from the shield slot and the banner slot that the
     * recipe reports.
     */
    private boolean craftShieldDecorationRecipe(GadCraftingRecipe recipe) {
        ItemStack shieldSource = recipe.getShieldDecorationShieldSource(inventory);
        ItemStack bannerSource = recipe.getShieldDecorationBannerSource(inventory);
        if (shieldSource.m_41619_() || bannerSource.m_41619_()) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }

        inventory.m_7407_(recipe.shieldDecorationShieldSlot(), 1);
        inventory.m_7407_(recipe.shieldDecorationBannerSlot(), 1);
        moveResultToPlayerInventory(result.m_41777_());

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * The patterned source banner is read but kept; only blank banners of the same item are used,
     * one per copy.
     */
    private boolean craftBannerDuplicationRecipe(GadCraftingRecipe recipe, int requestedAmount) {
        int craftableAmount = Math.min(requestedAmount, recipe.maxCraftable(inventory));
        if (craftableAmount <= 0) {
            return false;
        }

        ItemStack sourceBanner = recipe.getBannerDuplicationSource(inventory);
        if (sourceBanner.m_41619_()) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }

        // Only banners without patterns count toward the amount, so the source banner, which has
        // patterns, is never taken for itself.
        if (!consumeBlankBanners(sourceBanner.m_41720_(), craftableAmount)) {
            return false;
        }

        for (int craft = 0; craft < craftableAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * The source map is kept; each copy uses one Items.f_42676_. For example, 3 copies need 3 of
     * that item.
     */
    private boolean craftMapCloningRecipe(GadCraftingRecipe recipe, int requestedAmount) {
        int craftableAmount = Math.min(requestedAmount, recipe.maxCraftable(inventory));
        if (craftableAmount <= 0) {
            return false;
        }

        ItemStack sourceMap = recipe.getMapSource(inventory);
        if (sourceMap.m_41619_()) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }

        if (!consumeItem(Items.f_42676_, craftableAmount)) {
            return false;
        }

        for (int craft = 0; craft < craftableAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Always extends one map, using eight Items.f_42516_ and one item from the source slot.
     */
    private boolean craftMapExtendingRecipe(GadCraftingRecipe recipe) {
        ItemStack sourceMap = recipe.getMapSource(inventory);
        if (sourceMap.m_41619_()) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }

        if (!consumeItem(Items.f_42516_, 8)) {
            return false;
        }

        inventory.m_7407_(recipe.mapSourceSlot(), 1);
        // The item handed over comes from createExtendedMap on the source stack; the getResultItem
        // value above serves only to allow or refuse the craft.
        moveResultToPlayerInventory(GadCraftingRecipe.createExtendedMap(sourceMap, inventory.f_35978_.m_9236_(), true));

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * The source book is kept; each copy uses one Items.f_42614_.
     */
    private boolean craftBookCloningRecipe(GadCraftingRecipe recipe, int requestedAmount) {
        int craftableAmount = Math.min(requestedAmount, recipe.maxCraftable(inventory));
        if (craftableAmount <= 0) {
            return false;
        }

        ItemStack sourceBook = recipe.getBookCloningSource(inventory);
        if (sourceBook.m_41619_()) {
            return false;
        }

        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
        if (result.m_41619_()) {
            return false;
        }

        if (!consumeItem(Items.f_42614_, craftableAmount)) {
            return false;
        }

        for (int craft = 0; craft < craftableAmount; craft++) {
            moveResultToPlayerInventory(result.m_41777_());
        }

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Only selections with a positive count that point at a crafting slot are kept. Exactly two
     * distinct slots must remain, holding the same item as each other and as the recipe's
     * first-source snapshot, and both must pass m_41763_ and m_41768_.
     */
    private boolean craftRepairItemRecipe(GadCraftingRecipe recipe, Map<Integer, Integer> repairSelections) {
        List<Integer> selectedSlots = new ArrayList<>();
        if (repairSelections != null) {
            repairSelections.forEach((slot, count) -> {
                if (count != null && count > 0 && InventoryRecipeMatcher.isCraftingSlot(inventory, slot)) {
                    selectedSlots.add(slot);
                }
            });
        }
        // Three valid selections, or one slot chosen twice, are refused; the order of the two
        // slots follows the map's iteration order.
        if (selectedSlots.size() != 2 || selectedSlots.get(0).equals(selectedSlots.get(1))) {
            return false;
        }

        ItemStack firstSource = inventory.m_8020_(selectedSlots.get(0));
        ItemStack secondSource = inventory.m_8020_(selectedSlots.get(1));
        if (firstSource.m_41619_() || secondSource.m_41619_()) {
            return false;
        }
        if (!firstSource.m_150930_(secondSource.m_41720_()) || !firstSource.m_150930_(recipe.getRepairFirstSourceSnapshot().m_41720_())) {
            return false;
        }
        if (!firstSource.m_41763_()
                || !secondSource.m_41763_()
                || !firstSource.m_41768_()
                || !secondSource.m_41768_()) {
            return false;
        }

        // The result is built from exactly these two slots at one item each, and each slot then
        // gives up one item.
        ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory, Map.of(selectedSlots.get(0), 1, selectedSlots.get(1), 1));
        if (result.m_41619_()) {
            return false;
        }

        inventory.m_7407_(selectedSlots.get(0), 1);
        inventory.m_7407_(selectedSlots.get(1), 1);
        moveResultToPlayerInventory(result.m_41777_());

        inventory.m_6596_();
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_6199_(inventory);
            serverPlayer.f_36095_.m_38946_();
        }
        m_38946_();
        return true;
    }

    /**
     * Turns id-to-count choices into one list entry per dye unit. For example, {red: 2, blue: 1}
     * gives [red, red, blue]. Ids that are not DyeItem are skipped, and counts of zero or below
     * add nothing.
     */
    private List<DyeItem> expandSelectedDyes(Map<ResourceLocation, Integer> leatherDyeSelections) {
        List<DyeItem> dyes = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Integer> entry : leatherDyeSelections.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
            if (!(item instanceof DyeItem dyeItem)) {
                continue;
            }
            for (int count = 0; count < entry.getValue(); count++) {
                dyes.add(dyeItem);
            }
        }
        return dyes;
    }

    /**
     * Compares each dye's total in the crafting slots with how often it appears in the list. For
     * example, [red, red, blue] with one red in the inventory fails on red, because 1 is less than
     * 2.
     */
    private boolean hasRequiredLeatherDyes(List<DyeItem> dyes) {
        for (DyeItem dyeItem : dyes) {
            if (countInventoryItem(dyeItem) < countRequestedDye(dyes, dyeItem)) {
                return false;
            }
        }
        return true;
    }

    private int countRequestedDye(List<DyeItem> dyes, DyeItem target) {
        int count = 0;
        for (DyeItem dye : dyes) {
            if (dye == target) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only crafting slots are counted, with every stack of the item summed regardless of its tag.
     */
    private int countInventoryItem(Item item) {
        int total = 0;
        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(item)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Takes one unit per list entry from the first crafting slot holding that dye. Callers run
     * hasRequiredLeatherDyes first, so the dyes are known to be present.
     */
    private boolean consumeSelectedDyes(List<DyeItem> dyes) {
        for (DyeItem dyeItem : dyes) {
            boolean removed = false;
            for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_150930_(dyeItem)) {
                    inventory.m_7407_(slot, 1);
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks every selected slot first, requiring a crafting slot that holds a firework star stack
     * with at least the chosen count, and only then takes the counts. A bad entry therefore takes
     * nothing.
     */
    private boolean consumeSelectedStars(Map<Integer, Integer> starSelections) {
        for (Map.Entry<Integer, Integer> entry : starSelections.entrySet()) {
            int slot = entry.getKey();
            int count = entry.getValue();
            if (!InventoryRecipeMatcher.isCraftingSlot(inventory, slot)) {
                return false;
            }
            ItemStack stack = inventory.m_8020_(slot);
            if (!FireworkHelper.isFireworkStarStack(stack) || stack.m_41613_() < count) {
                return false;
            }
        }
        starSelections.forEach((slot, count) -> inventory.m_7407_(slot, count));
        return true;
    }

    /**
     * The up-front total check means nothing is taken unless the full count is present. Slots are
     * drained in order. For example, needing 10 with 4 in slot 2 and 64 in slot 6 takes 4 and then
     * 6.
     */
    private boolean consumeItem(Item item, int count) {
        if (countInventoryItem(item) < count) {
            return false;
        }

        int remaining = count;
        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory) && remaining > 0; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_150930_(item)) {
                continue;
            }

            int used = Math.min(remaining, stack.m_41613_());
            inventory.m_7407_(slot, used);
            remaining -= used;
        }
        return remaining == 0;
    }

    /**
     * Drains plain banners of the given item in slot order, skipping any stack with patterns, and
     * reports whether the full count was reached.
     */
    private boolean consumeBlankBanners(Item bannerItem, int count) {
        int remaining = count;
        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory) && remaining > 0; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_150930_(bannerItem) || hasBannerPatterns(stack)) {
                continue;
            }

            int used = Math.min(remaining, stack.m_41613_());
            inventory.m_7407_(slot, used);
            remaining -= used;
        }
        return remaining == 0;
    }

    /**
     * A banner counts as patterned only when its BlockEntityTag holds a non-empty Patterns list; a
     * banner without that tag, or with an empty list, is blank.
     */
    private boolean hasBannerPatterns(ItemStack stack) {
        return stack.m_41720_() instanceof BannerItem
                && stack.m_41737_("BlockEntityTag") != null
                && stack.m_41737_("BlockEntityTag").m_128425_("Patterns", 9)
                && !stack.m_41737_("BlockEntityTag").m_128437_("Patterns", 10).isEmpty();
    }

    /**
     * Picks the first item in list order that has enough units on its own and takes from it;
     * totals are not combined across items.
     */
    private boolean consumeAnyItem(List<Item> items, int count) {
        for (Item item : items) {
            if (countInventoryItem(item) >= count) {
                return consumeItem(item, count);
            }
        }
        return false;
    }

    // Only what does not fit is dropped.
    private void moveResultToPlayerInventory(ItemStack result) {
        if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
            PackratIntegration.insertItemWithPackratPriority(serverPlayer, result);
        } else if (!inventory.f_35978_.m_150109_().m_36054_(result)) {
            inventory.f_35978_.m_36176_(result, false);
        }
    }

    // Player inventory slots placed far off-screen; the menu shows no slots of its own.
    private void addHiddenInventorySlots(Inventory inventory) {
        final int hiddenX = -10_000;
        final int hiddenY = -10_000;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, hiddenX, hiddenY));
            }
        }

        for (int hotbarSlot = 0; hotbarSlot < 9; ++hotbarSlot) {
            this.m_38897_(new Slot(inventory, hotbarSlot, hiddenX, hiddenY));
        }
    }

    /**
     * A linear search that gives the first recipe with the id, or an empty Optional when the list
     * has none.
     */
    public Optional<GadCraftingRecipe> getRecipe(ResourceLocation recipeId) {
        return recipes.stream()
                .filter(recipe -> recipe.m_6423_().equals(recipeId))
                .findFirst();
    }

    /**
     * Access matters only when the recipe needs a table and the config requires one for large
     * recipes; with that config off, every recipe passes.
     */
    private boolean hasRequiredCraftingTableAccess(GadCraftingRecipe recipe) {
        return !recipe.requiresCraftingTable()
                || !GadConfig.requireCraftingTableForLargeRecipes()
                || CraftingTableAccess.hasAccessibleCraftingTable(inventory.f_35978_);
    }

    /**
     * Tries a direct craft first. If the recipe cannot be matched, it crafts each missing
     * ingredient through a sub-recipe, recursing one level deeper, then crafts the recipe itself.
     * chain holds the ids already on the current path, so a recipe that would need itself is
     * refused.
     */
    private boolean craftRecursive(GadCraftingRecipe recipe,
                                   int requestedAmount,
                                   Map<Integer, ResourceLocation> subRecipeSelections,
                                   Set<ResourceLocation> chain,
                                   int depth) {
        if (depth > RecipeIngredientResolver.getMaxRecursiveDepth()) {
            return false;
        }
        if (chain.contains(recipe.m_6423_()) || depth > 0 && !hasRequiredCraftingTableAccess(recipe)) {
            return false;
        }

        List<ItemStack> simulatedStacks = new ArrayList<>();
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
            simulatedStacks.add(inventory.m_8020_(slot).m_41777_());
        }

        // The match runs on copies, so finding what is missing does not change the inventory.
        InventoryRecipeMatcher.DetailedMatchResult detailed = InventoryRecipeMatcher.matchDetailedAgainstStacks(
                recipe.countedIngredients(), simulatedStacks);

        if (detailed.matched()) {
            int craftedAmount = 0;
            for (int attempt = 0; attempt < requestedAmount; attempt++) {
                InventoryRecipeMatcher.MatchResult matchResult = recipe.matchInventory(inventory);
                if (!matchResult.matched()) {
                    break;
                }

                ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
                moveResultToPlayerInventory(result.m_41777_());
                matchResult.consume(inventory);
                craftedAmount++;
            }

            if (craftedAmount > 0) {
                inventory.m_6596_();
                if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_36095_.m_6199_(inventory);
                    serverPlayer.f_36095_.m_38946_();
                }
                m_38946_();
                return true;
            }
            return false;
        }

        // The missing list is taken once, before any sub-craft, so each sub-craft is sized from
        // the shortfall at that moment.
        for (InventoryRecipeMatcher.MissingIngredient missing : detailed.missing()) {
            CountedIngredient countedIngredient = recipe.countedIngredients().get(missing.ingredientIndex());
            Ingredient ingredient = countedIngredient.ingredient();

            List<GadCraftingRecipe> subRecipes = RecipeIngredientResolver.findRecipesProducingIngredient(
                    ingredient, recipes);
            if (subRecipes.isEmpty()) {
                return false;
            }

            // subRecipeSelections is keyed by ingredient index, and the same map is read at every
            // depth, so an index chosen for the top recipe also applies to a sub-recipe's
            // ingredient with the same index.
            ResourceLocation selectedSubRecipeId = subRecipeSelections.get(missing.ingredientIndex());
            GadCraftingRecipe subRecipeToUse = null;

            if (selectedSubRecipeId != null) {
                for (GadCraftingRecipe sub : subRecipes) {
                    if (sub.m_6423_().equals(selectedSubRecipeId)) {
                        subRecipeToUse = sub;
                        break;
                    }
                }
            }
            Set<ResourceLocation> newChain = new HashSet<>(chain);
            newChain.add(recipe.m_6423_());
            // With no usable choice, the first candidate that canResolveRecursively accepts is
            // taken; a player's choice is used as given, without that check.
            if (subRecipeToUse == null) {
                for (GadCraftingRecipe candidate : subRecipes) {
                    if (canResolveRecursively(candidate, depth + 1, newChain)) {
                        subRecipeToUse = candidate;
                        break;
                    }
                }
            }
            if (subRecipeToUse == null) {
                return false;
            }

            // RecipeIngredientResolver.craftCountNeeded turns the missing unit count into a number
            // of sub-recipe crafts.
            int neededCount = RecipeIngredientResolver.craftCountNeeded(subRecipeToUse, missing.remainingCount());
            // One failed sub-craft fails the whole call, though sub-crafts already made for
            // earlier ingredients stay in the inventory.
            if (!craftRecursive(subRecipeToUse, neededCount, subRecipeSelections, newChain, depth + 1)) {
                return false;
            }
        }

        // After the sub-crafts, the recipe is matched again against the real inventory for each
        // craft, the same way craftInternal does.
        int craftedAmount = 0;
        for (int attempt = 0; attempt < requestedAmount; attempt++) {
            InventoryRecipeMatcher.MatchResult matchResult = recipe.matchInventory(inventory);
            if (!matchResult.matched()) {
                break;
            }
            ItemStack result = recipe.getResultItem(inventory.f_35978_.m_9236_().m_9598_(), inventory);
            moveResultToPlayerInventory(result.m_41777_());
            matchResult.consume(inventory);
            craftedAmount++;
        }

        if (craftedAmount > 0) {
            inventory.m_6596_();
            if (inventory.f_35978_ instanceof ServerPlayer serverPlayer) {
                serverPlayer.f_36095_.m_6199_(inventory);
                serverPlayer.f_36095_.m_38946_();
            }
            m_38946_();
            return true;
        }
        return false;
    }

    /**
     * Answers the same question as craftRecursive without changing anything: every missing
     * ingredient needs at least one producing recipe that passes this check one level deeper,
     * within the depth limit and without repeating an id on the current path.
     */
    private boolean canResolveRecursively(GadCraftingRecipe recipe, int depth,
                                           Set<ResourceLocation> chain) {
        if (depth > RecipeIngredientResolver.getMaxRecursiveDepth()) {
            return false;
        }
        if (chain.contains(recipe.m_6423_()) || depth > 0 && !hasRequiredCraftingTableAccess(recipe)) {
            return false;
        }

        List<ItemStack> simulatedStacks = new ArrayList<>();
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
            simulatedStacks.add(inventory.m_8020_(slot).m_41777_());
        }

        InventoryRecipeMatcher.DetailedMatchResult detailed = InventoryRecipeMatcher.matchDetailedAgainstStacks(
                recipe.countedIngredients(), simulatedStacks);

        if (detailed.matched()) {
            return true;
        }

        for (InventoryRecipeMatcher.MissingIngredient missing : detailed.missing()) {
            CountedIngredient countedIngredient = recipe.countedIngredients().get(missing.ingredientIndex());
            Ingredient ingredient = countedIngredient.ingredient();

            List<GadCraftingRecipe> subRecipes = RecipeIngredientResolver.findRecipesProducingIngredient(
                    ingredient, recipes);
            if (subRecipes.isEmpty()) {
                return false;
            }

            boolean foundViable = false;
            for (GadCraftingRecipe sub : subRecipes) {
                // Each candidate gets its own copy of the chain, so ids added while testing one
                // candidate do not block the next.
                Set<ResourceLocation> newChain = new HashSet<>(chain);
                newChain.add(recipe.m_6423_());
                if (canResolveRecursively(sub, depth + 1, newChain)) {
                    foundViable = true;
                    break;
                }
            }
            if (!foundViable) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return inventory.f_35978_ == player;
    }
}
