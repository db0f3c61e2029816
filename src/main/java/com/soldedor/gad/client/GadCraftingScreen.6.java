package com.soldedor.gad.client;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {

    private static RecipeCategory persistedCategory = RecipeCategory.ALL;
    private static boolean persistedShowCraftableOnly;
    private static ResourceLocation persistedSelectedRecipeId;
    private static final Set<ResourceLocation> persistedFavoriteRecipeIds = new HashSet<>();
    private static boolean favoritesLoaded;

    private Button manualCraftButton;
    private EditBox craftAmountBox;
    private final List<Button> categoryButtons = new ArrayList<>();
    private final List<RecipeCategory> buttonCategories = new ArrayList<>();
    private final List<Button> lookupButtons = new ArrayList<>();
    private final List<ContextualLookupMode> lookupButtonModes = new ArrayList<>();
    private int scrollOffset;
    private int ingredientScrollOffset;
    private int selectedRecipeIndex = -1;
    private boolean shouldRevealSelectedRecipe;
    private boolean showCraftableOnly;
    private int selectedCraftAmount = 1;
    private boolean editingCraftAmount;
    private RecipeCategory selectedCategory = RecipeCategory.ALL;
    private ItemStack contextualLookupStack = ItemStack.f_41583_;
    private int activeManualGridCell;
    private final int[] manualGridSourceSlots = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};

    private record ManualInventoryOption(int slotIndex, ItemStack displayStack, int assignedCount, int availableCount) {
        private int remainingCount() {
            return Math.max(0, availableCount - assignedCount);
        }
    }

    private record ManualCraftPreview(boolean craftable, ItemStack result, ResourceLocation recipeId) {
        private static ManualCraftPreview empty() {
            return new ManualCraftPreview(false, ItemStack.f_41583_, null);
        }
    }

    private void restorePersistentState() {
        loadFavoritesFromDisk();
        selectedCategory = persistedCategory;
        showCraftableOnly = persistedShowCraftableOnly;
    }

    private void restorePersistedSelection() {
        if (persistedSelectedRecipeId == null) {
            return;
        }

        int persistedIndex = findDisplayedRecipeIndex(persistedSelectedRecipeId);
        if (persistedIndex >= 0) {
            selectedRecipeIndex = persistedIndex;
            shouldRevealSelectedRecipe = true;
        }
    }

    private int findDisplayedRecipeIndex(ResourceLocation recipeId) {
        if (recipeId == null) {
            return -1;
        }

        List<GadCraftingRecipe> recipes = getDisplayedRecipes();
        for (int index = 0; index < recipes.size(); index++) {
            if (recipes.get(index).m_6423_().equals(recipeId)) {
                return index;
            }
        }
        return -1;
    }

    private void ensureSelectedRecipeVisible() {
        if (selectedRecipeIndex < scrollOffset) {
            scrollOffset = selectedRecipeIndex;
            return;
        }

        // The recipe list shows six rows at a time.
        int lastVisibleIndex = scrollOffset + 6 - 1;
        if (selectedRecipeIndex > lastVisibleIndex) {
            scrollOffset = selectedRecipeIndex - 6 + 1;
        }
    }

    private void adjustCraftAmount(int delta) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            selectedCraftAmount = 1;
        } else {
            int maxCraftable = Math.max(1, getCraftAmountUpperBound(recipe));
            if (delta < 0 && selectedCraftAmount <= 1) {
                selectedCraftAmount = maxCraftable;
            } else if (delta > 0 && selectedCraftAmount >= maxCraftable) {
                selectedCraftAmount = 1;
            } else {
                selectedCraftAmount = Mth.m_14045_(selectedCraftAmount + delta, 1, maxCraftable);
            }
        }

        editingCraftAmount = false;
        syncCraftAmountBox(false);
        updateCraftButton();
    }

    private void toggleFavoriteSelectedRecipe() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }

        if (!persistedFavoriteRecipeIds.add(recipe.m_6423_())) {
            persistedFavoriteRecipeIds.remove(recipe.m_6423_());
        }
        saveFavoritesToDisk();
        markDisplayedRecipesDirty();
        ensureValidSelection();
        updateCraftButton();
        updateFavoriteButton();
        refreshCategoryButtons();
    }

    private static void loadFavoritesFromDisk() {
        if (favoritesLoaded) {
            return;
        }

        favoritesLoaded = true;
        persistedFavoriteRecipeIds.clear();

        Path favoritesPath = getFavoritesFilePath();
        if (favoritesPath == null || !Files.exists(favoritesPath)) {
            return;
        }

        try {
            for (String line : Files.readAllLines(favoritesPath, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }

                ResourceLocation resourceLocation = ResourceLocation.m_135820_(trimmed);
                if (resourceLocation != null) {
                    persistedFavoriteRecipeIds.add(resourceLocation);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void saveFavoritesToDisk() {
        Path favoritesPath = getFavoritesFilePath();
        if (favoritesPath == null) {
            return;
        }

        try {
            Path parent = favoritesPath.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            List<String> favoriteIds = persistedFavoriteRecipeIds.stream()
                    .map(ResourceLocation::toString)
                    .sorted(Comparator.naturalOrder())
                    .toList();
            Files.write(favoritesPath, favoriteIds, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static Path getFavoritesFilePath() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91069_ == null) {
            return null;
        }
        return minecraft.f_91069_.toPath().resolve("config").resolve("gad-favorites.txt");
    }

    private int getClampedCraftAmount(GadCraftingRecipe recipe) {
        if (recipe != null && isSingleCraftRecipe(recipe)) {
            return 1;
        }
        return Mth.m_14045_(selectedCraftAmount, 1, Math.max(1, getCraftAmountUpperBound(recipe)));
    }

    private int getRequestedCraftAmount() {
        if (craftAmountBox != null && craftAmountBox.m_93696_()) {
            String value = craftAmountBox.m_94155_();
            if (value.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(value);
        }
        return selectedCraftAmount;
    }

    private void normalizeCraftAmountBox() {
        commitCraftAmountInput();
    }

    private void syncCraftAmountBox(boolean force) {
        if (craftAmountBox == null) {
            return;
        }
        if (!force && editingCraftAmount) {
            return;
        }

        String normalizedValue = Integer.toString(selectedCraftAmount);
        if (!normalizedValue.equals(craftAmountBox.m_94155_())) {
            craftAmountBox.m_94144_(normalizedValue);
        }
    }

    private void commitCraftAmountInput() {
        if (craftAmountBox == null) {
            return;
        }

        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe != null && isSingleCraftRecipe(recipe)) {
            selectedCraftAmount = 1;
            editingCraftAmount = false;
            syncCraftAmountBox(true);
            updateCraftButton();
            return;
        }

        String value = craftAmountBox.m_94155_();
        if (value.isEmpty()) {
            selectedCraftAmount = 1;
        } else {
            int maxCraftable = Math.max(1, getCraftAmountUpperBound(recipe));
            selectedCraftAmount = Mth.m_14045_(Integer.parseInt(value), 1, maxCraftable);
        }
        editingCraftAmount = false;
        syncCraftAmountBox(true);
        updateCraftButton();
    }

    private int getCraftAmountUpperBound(GadCraftingRecipe recipe) {
        if (recipe == null || isSingleCraftRecipe(recipe)) {
            return 1;
        }

        // Queued crafting is not limited by the ingredients currently on hand.
        if (GadCraftClientState.isActive() && canQueueSelectedRecipe(recipe)) {
            return 9999;
        }

        return Math.max(1, getEffectiveMaxCraftable(recipe));
    }

    private void renderCategoryIcons(GuiGraphics guiGraphics) {
        for (int index = 0; index < categoryButtons.size(); index++) {
            Button button = categoryButtons.get(index);
            RecipeCategory category = buttonCategories.get(index);
            int iconX = button.m_252754_() + 1;
            int iconY = button.m_252907_() + 1;
            guiGraphics.m_280480_(category.icon, iconX, iconY);
        }
    }

    private void renderManualCraftButtonIcon(GuiGraphics guiGraphics) {
        if (manualCraftButton == null) {
            return;
        }

        int iconX = manualCraftButton.m_252754_() + 1;
        int iconY = manualCraftButton.m_252907_() + 1;
        guiGraphics.m_280480_(new ItemStack(Items.f_41960_), iconX, iconY);
    }

    private void renderLookupModeIcons(GuiGraphics guiGraphics) {
        if (!hasContextualLookup()) {
            return;
        }

        for (int index = 0; index < lookupButtons.size(); index++) {
            Button button = lookupButtons.get(index);
            if (!button.f_93624_) {
                continue;
            }

            ContextualLookupMode mode = lookupButtonModes.get(index);
            int iconX = button.m_252754_() + 1;
            int iconY = button.m_252907_() + 1;
            guiGraphics.m_280480_(contextualLookupStack, iconX, iconY);

            String overlayText = mode.overlayLabel;
            int textWidth = f_96547_.m_92895_(overlayText);
            int overlayX = iconX + 16 - textWidth - 1;
            int overlayY = iconY + 16 - 9;
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 250.0F);
            guiGraphics.m_280509_(overlayX - 1, overlayY - 1, overlayX + textWidth + 1, overlayY + 9 - 2, -1072689136);
            guiGraphics.m_280056_(f_96547_, overlayText, overlayX, overlayY, -724514, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    private void renderManualCraftView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        sanitizeManualCraftSelections();
        ManualCraftPreview preview = getManualCraftPreview();
        int gridSize = getManualGridSize();
        int gridX = getManualGridX();
        int gridY = getManualGridY();
        int cellSpan = 20;
        int resultBoxX = f_97735_ + 326;
        int resultBoxY = f_97736_ + 48;
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.gad.manual_grid"), gridX, gridY - 9 - 3, 14212841, false);

        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int column = cellIndex % gridSize;
            int row = cellIndex / gridSize;
            int cellX = gridX + column * cellSpan;
            int cellY = gridY + row * cellSpan;
            boolean selected = activeManualGridCell == cellIndex;
            guiGraphics.m_280509_(cellX, cellY, cellX + 18, cellY + 18, selected ? -9609933 : -11776948);
            guiGraphics.m_280637_(cellX, cellY, 18, 18, -1250068);
            guiGraphics.m_280509_(cellX + 18 - 1, cellY + 1, cellX + 18, cellY + 18 - 1, -14803426);
            guiGraphics.m_280509_(cellX + 1, cellY + 18 - 1, cellX + 18, cellY + 18, -14803426);

            ItemStack stack = getManualGridDisplayStack(cellIndex);
            if (!stack.m_41619_()) {
                renderItemWithDurabilityBar(guiGraphics, stack, cellX + 1, cellY + 1);
            }
        }

        guiGraphics.m_280056_(f_96547_, "=>", gridX + gridSize * cellSpan + 6, gridY + Math.max(0, (gridSize * cellSpan - 9) / 2) - 1, 16052702, false);
        renderPanel(guiGraphics, resultBoxX, resultBoxY, 26, 26, -7566196, -1250068, -14803426, -12105913);
        if (!preview.result().m_41619_()) {
            renderItemWithDurabilityBar(guiGraphics, preview.result(), resultBoxX + 5, resultBoxY + 5);
        }

        Component availability = Component.m_237115_(preview.craftable() ? "screen.gad.available" : "screen.gad.unavailable")
                .m_6881_()
                .m_130940_(preview.craftable() ? ChatFormatting.GREEN : ChatFormatting.RED);
        int availabilityX = f_97735_ + 210 + 186 - 8 - f_96547_.m_92852_(availability);
        int availabilityY = f_97736_ + 24 + 6;
        guiGraphics.m_280614_(f_96547_, availability, availabilityX, availabilityY, 16777215, false);

        int inventoryHeaderX = getIngredientGridX();
        int inventoryHeaderY = f_97736_ + 24 + 18 + 56 + 8;
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.gad.inventory"), inventoryHeaderX, inventoryHeaderY, 14212841, false);
        renderManualInventoryOptions(guiGraphics, getManualInventoryOptions(), inventoryHeaderX, inventoryHeaderY + 12);
        renderIngredientScrollbar(guiGraphics, null, inventoryHeaderX + getIngredientGridWidth() + 4, inventoryHeaderY + 12);
    }

    private void renderManualInventoryOptions(GuiGraphics guiGraphics, List<ManualInventoryOption> options, int gridX, int gridY) {
        int cellWidth = getIngredientCellWidth();
        int visibleRows = getVisibleIngredientRows(null);
        int startIndex = ingredientScrollOffset * 3;
        int endIndex = Math.min(options.size(), startIndex + 3 * visibleRows);

        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * 24;
            ManualInventoryOption option = options.get(optionIndex);
            boolean selected = activeManualGridCell >= 0 && manualGridSourceSlots[activeManualGridCell] == option.slotIndex();
            guiGraphics.m_280509_(cellX, cellY, cellX + cellWidth, cellY + 20, selected ? -11309489 : -11776948);
            guiGraphics.m_280637_(cellX, cellY, cellWidth, 20, -1250068);
            guiGraphics.m_280509_(cellX + cellWidth - 1, cellY + 1, cellX + cellWidth, cellY + 20 - 1, -14803426);
            guiGraphics.m_280509_(cellX + 1, cellY + 20 - 1, cellX + cellWidth, cellY + 20, -14803426);
            renderItemWithDurabilityBar(guiGraphics, option.displayStack(), cellX + 2, cellY + 2);

            String assignedText = "x" + option.assignedCount();
            String availableText = option.remainingCount() + "/" + option.availableCount();
            int textRight = cellX + cellWidth - 4;
            int color = option.remainingCount() > 0 ? 9429896 : 15037299;
            guiGraphics.m_280056_(f_96547_, assignedText, textRight - f_96547_.m_92895_(assignedText), cellY + 2, color, false);
            guiGraphics.m_280056_(f_96547_, availableText, textRight - f_96547_.m_92895_(availableText), cellY + 10, color, false);
        }
    }

    private ManualCraftPreview getManualCraftPreview() {
        sanitizeManualCraftSelections();
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return ManualCraftPreview.empty();
        }

        int gridSize = getManualGridSize();
        TransientCraftingContainer craftingGrid = new TransientCraftingContainer(f_97732_, gridSize, gridSize);
        // Counts how many grid cells draw from each inventory slot.
        Map<Integer, Integer> slotUsage = new HashMap<>();
        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int slotIndex = manualGridSourceSlots[cellIndex];
            if (slotIndex < 0) {
                craftingGrid.m_6836_(cellIndex, ItemStack.f_41583_);
                continue;
            }

            ItemStack stack = ((GadCraftingMenu) f_97732_).getInventory().m_8020_(slotIndex);
            int usage = slotUsage.getOrDefault(slotIndex, 0) + 1;
            if (stack.m_41619_() || usage > stack.m_41613_()) {
                return ManualCraftPreview.empty();
            }

            slotUsage.put(slotIndex, usage);
            ItemStack singleItem = stack.m_41777_();
            singleItem.m_41764_(1);
            craftingGrid.m_6836_(cellIndex, singleItem);
        }

        Optional<CraftingRecipe> optionalRecipe = f_96541_.f_91073_.m_7465_().m_44015_(RecipeType.f_44107_, craftingGrid, f_96541_.f_91073_);
        if (optionalRecipe.isEmpty()) {
            return ManualCraftPreview.empty();
        }

        ItemStack result = optionalRecipe.get().m_5874_(craftingGrid, f_96541_.f_91073_.m_9598_());
        if (result.m_41619_()) {
            return ManualCraftPreview.empty();
        }

        return new ManualCraftPreview(true, result, null);
    }

    private List<Integer> getManualGridSelectionPayload() {
        List<Integer> payload = new ArrayList<>(getManualActiveCellCount());
        for (int index = 0; index < getManualActiveCellCount(); index++) {
            payload.add(manualGridSourceSlots[index]);
        }
        return List.copyOf(payload);
    }

    private List<ManualInventoryOption> getManualInventoryOptions() {
        List<ManualInventoryOption> options = new ArrayList<>();
        Map<Integer, Integer> assignedCounts = new HashMap<>();
        for (int slotIndex : manualGridSourceSlots) {
            if (slotIndex >= 0) {
                assignedCounts.merge(slotIndex, 1, Integer::sum);
            }
        }

        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(((GadCraftingMenu) f_97732_).getInventory()); slot++) {
            ItemStack stack = ((GadCraftingMenu) f_97732_).getInventory().m_8020_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            ItemStack displayStack = stack.m_41777_();
            displayStack.m_41764_(1);
            int assignedCount = assignedCounts.getOrDefault(slot, 0);
            options.add(new ManualInventoryOption(slot, displayStack, assignedCount, stack.m_41613_()));
        }
        return options;
    }

    private ItemStack getManualGridDisplayStack(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= getManualActiveCellCount()) {
            return ItemStack.f_41583_;
        }

        int slotIndex = manualGridSourceSlots[cellIndex];
        if (slotIndex < 0 || slotIndex >= InventoryRecipeMatcher.getCraftingSlotCount(((GadCraftingMenu) f_97732_).getInventory())) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = ((GadCraftingMenu) f_97732_).getInventory().m_8020_(slotIndex).m_41777_();
        if (!stack.m_41619_()) {
            stack.m_41764_(1);
        }
        return stack;
    }

    private boolean clickManualCraftGrid(double mouseX, double mouseY, int button) {
        int gridSize = getManualGridSize();
        int cellSpan = 20;
        int gridX = getManualGridX();
        int gridY = getManualGridY();
        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int column = cellIndex % gridSize;
            int row = cellIndex / gridSize;
            int cellX = gridX + column * cellSpan;
            int cellY = gridY + row * cellSpan;
            if (!isWithin(mouseX, mouseY, cellX, cellY, 18, 18)) {
                continue;
            }

            // A right click clears the cell before selecting it.
            if (button == 1) {
                manualGridSourceSlots[cellIndex] = -1;
            }
            activeManualGridCell = cellIndex;
            updateCraftButton();
            return true;
        }
        return false;
    }

    private boolean clickManualInventoryOption(double mouseX, double mouseY) {
        List<ManualInventoryOption> options = getManualInventoryOptions();
        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int visibleRows = getVisibleIngredientRows(null);
        int startIndex = ingredientScrollOffset * 3;
        int endIndex = Math.min(options.size(), startIndex + 3 * visibleRows);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % 3;
            int row = visibleIndex / 3;
            int cellX = gridX + column * (cellWidth + 4);
            int cellY = gridY + row * 24;
            if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, 20)) {
                continue;
            }

            assignManualGridSlot(options.get(optionIndex).slotIndex());
            return true;
        }
        return false;
    }

}
