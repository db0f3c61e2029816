package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.RecipeIngredientResolver;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private int ingredientScrollOffset;
    private int activeTagIngredientIndex = -1;

    private static final class FireworkRecipeState {
        private final LinkedHashMap<ResourceLocation, Integer> primaryDyes = new LinkedHashMap<>();
        private final LinkedHashMap<ResourceLocation, Integer> fadeDyes = new LinkedHashMap<>();
        private final LinkedHashMap<Integer, Integer> starSelections = new LinkedHashMap<>();
        private int flight = 1;
        private int shape = 0;
        private boolean trail;
        private boolean flicker;
    }

    /** A single chip in the interactive firework selection grid. */
    private record FireworkOption(ResourceLocation itemId, int slotIndex, ItemStack displayStack, int availableCount) {
        private static FireworkOption forDye(ResourceLocation itemId, DyeItem dyeItem, int availableCount) {
            return new FireworkOption(itemId, -1, new ItemStack(dyeItem), availableCount);
        }

        private static FireworkOption forStar(int slotIndex, ItemStack displayStack, int availableCount) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(displayStack.m_41720_());
            return new FireworkOption(itemId == null ? new ResourceLocation("minecraft", "firework_star") : itemId, slotIndex, displayStack, availableCount);
        }
    }

    private record RepairOption(int slotIndex, ItemStack displayStack) {
    }

    private record ShulkerBoxOption(int slotIndex, ItemStack displayStack) {
    }

    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack, int availableCount) {
    }

    private boolean clickLeatherDyeCell(double mouseX, double mouseY) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isLeatherDyeRecipe()) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int buttonYOffset = 22;
        int buttonWidth = (cellWidth - 2) / 2;
        int maxVisibleIngredients = 3 * getVisibleIngredientRows(recipe);
        List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);

        int startIndex = ingredientScrollOffset * 3;
        int endIndex = Math.min(dyeOptions.size(), startIndex + maxVisibleIngredients);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * (cellHeight + 4);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, 8)) {
                LeatherDyeOption dyeOption = dyeOptions.get(optionIndex);
                adjustLeatherDyeSelection(recipe, dyeOption, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, 8)) {
                LeatherDyeOption dyeOption = dyeOptions.get(optionIndex);
                adjustLeatherDyeSelection(recipe, dyeOption, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    private boolean clickShulkerBoxOptionCell(double mouseX, double mouseY) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isShulkerBoxDyeRecipe()) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int buttonYOffset = 22;
        int buttonWidth = (cellWidth - 2) / 2;
        int maxVisibleOptions = 3 * getVisibleIngredientRows(recipe);
        List<ShulkerBoxOption> shulkerOptions = getShulkerBoxOptions(recipe);
        List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);

        int startIndex = ingredientScrollOffset * 3;
        int endIndex = Math.min(shulkerOptions.size() + dyeOptions.size(), startIndex + maxVisibleOptions);
        for (int entryIndex = startIndex; entryIndex < endIndex; entryIndex++) {
            int visibleIndex = entryIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * (cellHeight + 4);

            if (entryIndex < shulkerOptions.size()) {
                ShulkerBoxOption option = shulkerOptions.get(entryIndex);
                if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, 8)) {
                    adjustShulkerBoxSelection(recipe, option, -1);
                    updateCraftButton();
                    return true;
                }
                if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, 8)) {
                    adjustShulkerBoxSelection(recipe, option, 1);
                    updateCraftButton();
                    return true;
                }
            } else {
                LeatherDyeOption dyeOption = dyeOptions.get(entryIndex - shulkerOptions.size());
                if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, 8)) {
                    adjustLeatherDyeSelection(recipe, dyeOption, -1);
                    updateCraftButton();
                    return true;
                }
                if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, 8)) {
                    adjustLeatherDyeSelection(recipe, dyeOption, 1);
                    updateCraftButton();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean clickFireworkOptionCell(double mouseX, double mouseY) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isFireworkRecipe()) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int buttonYOffset = 22;
        int buttonWidth = (cellWidth - 2) / 2;
        int maxVisibleOptions = 3 * getVisibleIngredientRows(recipe);
        int fixedIngredientCount = getFireworkFixedIngredients(recipe).size();
        List<FireworkOption> options = getFireworkOptions(recipe);
        // Fixed ingredients occupy the first cells, the adjustable options follow them
        int startIndex = Math.max(0, ingredientScrollOffset * 3 - fixedIngredientCount);
        int endIndex = Math.min(options.size(), ingredientScrollOffset * 3 + maxVisibleOptions - fixedIngredientCount);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex + fixedIngredientCount - ingredientScrollOffset * 3;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * (cellHeight + 4);
            FireworkOption option = options.get(optionIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, 8)) {
                adjustFireworkOption(recipe, option, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, 8)) {
                adjustFireworkOption(recipe, option, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    private boolean clickRepairOptionCell(double mouseX, double mouseY) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isRepairItemRecipe()) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int buttonYOffset = 22;
        int buttonWidth = (cellWidth - 2) / 2;
        int maxVisibleOptions = 3 * getVisibleIngredientRows(recipe);
        List<RepairOption> options = getRepairOptions(recipe);
        int startIndex = ingredientScrollOffset * 3;
        int endIndex = Math.min(options.size(), startIndex + maxVisibleOptions);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * (cellHeight + 4);
            RepairOption option = options.get(optionIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, 8)) {
                adjustRepairSelection(recipe, option, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, 8)) {
                adjustRepairSelection(recipe, option, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    private boolean clickTagIngredientCell(double mouseX, double mouseY, int button) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || isDyeSelectionRecipe(recipe)) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int visibleRows = getVisibleIngredientRows(recipe);
        int maxVisibleEntries = 3 * visibleRows;
        int startIndex = ingredientScrollOffset * 3;

        if (isTagIngredientSelectorOpen(recipe)) {
            int buttonYOffset = 22;
            int buttonWidth = (cellWidth - 2) / 2;
            int buttonHitboxY = cellYToTagButtonHitboxOffset(buttonYOffset);
            int buttonHitboxHeight = 12;
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, activeTagIngredientIndex);
            int endIndex = Math.min(tagOptions.size(), startIndex + maxVisibleEntries);
            for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
                int visibleIndex = optionIndex - startIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                TagIngredientOption option = tagOptions.get(optionIndex);
                if (isWithin(mouseX, mouseY, cellX, cellY + buttonHitboxY, buttonWidth, buttonHitboxHeight)) {
                    adjustTagIngredientSelection(recipe, option, -1);
                    updateCraftButton();
                    return true;
                }
                if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonHitboxY, buttonWidth, buttonHitboxHeight)) {
                    adjustTagIngredientSelection(recipe, option, 1);
                    updateCraftButton();
                    return true;
                }
            }
            return false;
        }

        int endIndex = Math.min(recipe.countedIngredients().size(), startIndex + maxVisibleEntries);
        for (int ingredientIndex = startIndex; ingredientIndex < endIndex; ingredientIndex++) {
            int visibleIndex = ingredientIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * (cellHeight + 4);
            CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY, cellWidth, 20)) {
                // Right click crafts the ingredient, left click opens the tag selector
                if (button == 1 && GadConfig.enableRecursiveIngredientCrafting()) {
                    return craftIngredientRecursively(recipe, ingredientIndex, ingredient);
                }
                if (button == 0 && ingredient.isTagIngredient()) {
                    openTagIngredientSelector(ingredientIndex);
                    updateCraftButton();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean craftIngredientRecursively(GadCraftingRecipe parentRecipe, int ingredientIndex, CountedIngredient ingredient) {
        if (parentRecipe == null || ingredient == null || ingredientIndex < 0) {
            return false;
        }

        List<GadCraftingRecipe> subRecipes = RecipeIngredientResolver.findRecipesProducingIngredient(ingredient.ingredient(), f_97732_.getRecipes());
        if (subRecipes.isEmpty()) {
            return false;
        }

        GadCraftingRecipe chosenSubRecipe = findViableSubRecipe(parentRecipe, ingredientIndex, subRecipes);

        if (chosenSubRecipe == null) {
            return false;
        }

        int parentRequestedAmount = Math.max(1, getRequestedCraftAmount());
        int requiredUnits = ingredient.count() * parentRequestedAmount;
        int availableUnits = countAvailableItems(parentRecipe, ingredientIndex, ingredient);
        int missingUnits = Math.max(1, requiredUnits - availableUnits);
        int subRecipeCraftCount = RecipeIngredientResolver.craftCountNeeded(chosenSubRecipe, missingUnits);
        if (subRecipeCraftCount <= 0) {
            return false;
        }

        setSubRecipeSelection(parentRecipe, ingredientIndex, chosenSubRecipe.m_6423_());

        GadNetwork.CHANNEL.sendToServer(new CraftGadRecipePacket(
                chosenSubRecipe.m_6423_(),
                subRecipeCraftCount,
                Map.of(),
                -1,
                Map.of(),
                Map.of(),
                FireworkCraftSelection.empty(),
                Map.of()
        ));
        return true;
    }

    private GadCraftingRecipe findViableSubRecipe(GadCraftingRecipe parentRecipe, int ingredientIndex, List<GadCraftingRecipe> subRecipes) {
        ResourceLocation selectedSubRecipeId = getSelectedSubRecipe(parentRecipe, ingredientIndex);
        if (selectedSubRecipeId != null) {
            for (GadCraftingRecipe candidate : subRecipes) {
                if (candidate.m_6423_().equals(selectedSubRecipeId) && f_97732_.isRecursivelyCraftable(candidate)) {
                    return candidate;
                }
            }
        }

        for (GadCraftingRecipe candidate : subRecipes) {
            if (f_97732_.isRecursivelyCraftable(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private int cellYToTagButtonHitboxOffset(int buttonYOffset) {
        return Math.max(0, buttonYOffset - 2);
    }

    private void adjustLeatherDyeSelection(GadCraftingRecipe recipe, LeatherDyeOption dyeOption, int delta) {
        LinkedHashMap<ResourceLocation, Integer> selectionMap = getOrCreateLeatherDyeSelectionMap(recipe);
        int current = selectionMap.getOrDefault(dyeOption.dyeId(), 0);
        // Shulker boxes take a single dye, so selecting one replaces the previous choice
        int maxSelection = recipe != null && recipe.isShulkerBoxDyeRecipe() ? 1 : dyeOption.availableCount();
        int next = Mth.m_14045_(current + delta, 0, maxSelection);
        if (recipe != null && recipe.isShulkerBoxDyeRecipe() && next > 0) {
            selectionMap.clear();
        }
        if (next <= 0) {
            selectionMap.remove(dyeOption.dyeId());
        } else {
            selectionMap.put(dyeOption.dyeId(), next);
        }
    }

    private List<LeatherDyeOption> getLeatherDyeOptions(GadCraftingRecipe recipe) {
        LinkedHashMap<ResourceLocation, LeatherDyeOption> options = new LinkedHashMap<>();
        for (int slot = 0; slot < f_97732_.getInventory().m_6643_(); slot++) {
            ItemStack stack = f_97732_.getInventory().m_8020_(slot);
            if (!(stack.m_41720_() instanceof DyeItem dyeItem)) {
                continue;
            }
            ResourceLocation dyeId = ForgeRegistries.ITEMS.getKey(dyeItem);
            if (dyeId == null) {
                continue;
            }
            LeatherDyeOption existing = options.get(dyeId);
            if (existing == null) {
                options.put(dyeId, new LeatherDyeOption(dyeId, dyeItem, stack.m_41613_()));
            } else {
                options.put(dyeId, new LeatherDyeOption(dyeId, dyeItem, existing.availableCount() + stack.m_41613_()));
            }
        }

        // Drop selections that no longer match the dyes in the inventory
        LinkedHashMap<ResourceLocation, Integer> selectionMap = getOrCreateLeatherDyeSelectionMap(recipe);
        selectionMap.entrySet().removeIf(entry -> !options.containsKey(entry.getKey())
                || entry.getValue() <= 0
                || entry.getValue() > options.get(entry.getKey()).availableCount());
        if (selectionMap.isEmpty() && !options.isEmpty()) {
            LeatherDyeOption defaultOption = options.values().iterator().next();
            selectionMap.put(defaultOption.dyeId(), 1);
        }
        return new ArrayList<>(options.values());
    }

    private List<CountedIngredient> getFireworkFixedIngredients(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isFireworkRecipe()) {
            return List.of();
        }
        if (recipe.isFireworkStarFadeRecipe()) {
            return List.of(recipe.countedIngredients().get(0));
        }
        if (recipe.isFireworkStarRecipe()) {
            FireworkRecipeState state = getOrCreateFireworkState(recipe);
            List<CountedIngredient> ingredients = new ArrayList<>();
            ingredients.add(recipe.countedIngredients().get(0));
            switch (state.shape) {
                case 1 -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42613_), 1));
                case 2 -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42587_), 1));
                case 3 -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42682_, Items.f_42683_, Items.f_42680_, Items.f_260451_, Items.f_42678_, Items.f_42679_, Items.f_42681_), 1));
                case 4 -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42402_), 1));
                default -> {
                }
            }
            if (state.trail) {
                ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42415_), 1));
            }
            if (state.flicker) {
                ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42525_), 1));
            }
            return List.copyOf(ingredients);
        }
        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        return List.of(
                new CountedIngredient(Ingredient.m_43929_(Items.f_42516_), 1),
                new CountedIngredient(Ingredient.m_43929_(Items.f_42403_), state.flight)
        );
    }

}
