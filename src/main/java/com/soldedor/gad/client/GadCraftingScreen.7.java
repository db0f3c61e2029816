package com.soldedor.gad.client;

import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private int scrollOffset;
    private int ingredientScrollOffset;
    private int activeTagIngredientIndex = -1;
    private boolean scrollbarDragging;
    private boolean ingredientScrollbarDragging;
    private boolean manualCraftingOpen;
    private int activeManualGridCell;
    private final int[] manualGridSourceSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1};

    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack,
            int availableCount) {
    }

    private void assignManualGridSlot(int slotIndex) {
        int cellIndex = activeManualGridCell >= 0 ? activeManualGridCell : findFirstEditableManualGridCell();
        if (cellIndex < 0 || cellIndex >= getManualActiveCellCount()) {
            return;
        }
        int currentSlot = manualGridSourceSlots[cellIndex];
        // Count how many other grid cells already draw from this inventory slot.
        int assignedCount = 0;
        for (int index = 0; index < getManualActiveCellCount(); index++) {
            if (index != cellIndex && manualGridSourceSlots[index] == slotIndex) {
                assignedCount++;
            }
        }
        ItemStack stack = f_97732_.getInventory().m_8020_(slotIndex);
        if (!stack.m_41619_() && assignedCount < stack.m_41613_()) {
            manualGridSourceSlots[cellIndex] = slotIndex;
            activeManualGridCell = findNextManualGridCell(cellIndex);
            updateCraftButton();
        }
    }

    private int findNextManualGridCell(int currentCell) {
        for (int index = currentCell + 1; index < getManualActiveCellCount(); index++) {
            if (manualGridSourceSlots[index] < 0) {
                return index;
            }
        }
        return currentCell;
    }

    private int getManualGridX() {
        return f_97735_ + 210 + 12;
    }

    private int getManualGridY() {
        return f_97736_ + 24 + 24;
    }

    private void renderScrollbar(GuiGraphics guiGraphics, int recipeCount) {
        int scrollbarX = f_97735_ + 8 + 198 - 8 - 4;
        int scrollbarY = f_97736_ + 30;
        int scrollbarHeight = 152;
        guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + 8, scrollbarY + scrollbarHeight, -14013910);
        guiGraphics.m_280637_(scrollbarX, scrollbarY, 8, scrollbarHeight, -986896);
        int maxScroll = Math.max(0, recipeCount - 6);
        if (maxScroll <= 0) {
            guiGraphics.m_280509_(scrollbarX + 1, scrollbarY + 1, scrollbarX + 8 - 1, scrollbarY + scrollbarHeight - 1,
                    -7697782);
            return;
        }
        int thumbHeight = Math.max(18, Math.round(6.0F / recipeCount * scrollbarHeight));
        int thumbTravel = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + Math.round((float) scrollOffset / maxScroll * thumbTravel);
        guiGraphics.m_280509_(scrollbarX + 1, thumbY, scrollbarX + 8 - 1, thumbY + thumbHeight,
                scrollbarDragging ? -4990582 : -6118750);
        guiGraphics.m_280637_(scrollbarX, thumbY, 8, thumbHeight, -14803426);
    }

    private void renderIngredientScrollbar(GuiGraphics guiGraphics, GadCraftingRecipe recipe, int scrollbarX,
            int scrollbarY) {
        int maxScroll = getIngredientMaxScroll(recipe);
        if (maxScroll <= 0) {
            return;
        }
        int scrollbarHeight = getIngredientGridHeight(recipe);
        guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + 6, scrollbarY + scrollbarHeight, -14013910);
        guiGraphics.m_280637_(scrollbarX, scrollbarY, 6, scrollbarHeight, -986896);
        int thumbHeight = Math.max(12,
                Math.round((float) getVisibleIngredientRows(recipe) / getIngredientRowCount(recipe) * scrollbarHeight));
        int thumbTravel = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + Math.round((float) ingredientScrollOffset / maxScroll * thumbTravel);
        guiGraphics.m_280509_(scrollbarX + 1, thumbY, scrollbarX + 6 - 1, thumbY + thumbHeight,
                ingredientScrollbarDragging ? -4990582 : -6118750);
        guiGraphics.m_280637_(scrollbarX, thumbY, 6, thumbHeight, -14803426);
    }

    private boolean clickScrollbar(double mouseX, double mouseY) {
        int recipeCount = getDisplayedRecipes().size();
        int maxScroll = Math.max(0, recipeCount - 6);
        if (maxScroll <= 0) {
            return false;
        }
        int scrollbarX = f_97735_ + 8 + 198 - 8 - 4;
        int scrollbarY = f_97736_ + 30;
        int scrollbarHeight = 152;
        if (!isWithin(mouseX, mouseY, scrollbarX - 2, scrollbarY, 12, scrollbarHeight)) {
            return false;
        }
        updateScrollbarFromMouse(mouseY);
        return true;
    }

    private boolean clickIngredientScrollbar(double mouseX, double mouseY) {
        GadCraftingRecipe recipe = manualCraftingOpen ? null : getSelectedRecipe();
        int maxScroll = getIngredientMaxScroll(recipe);
        if (maxScroll <= 0) {
            return false;
        }
        int scrollbarX = getIngredientScrollbarX();
        int scrollbarY = getIngredientGridY();
        int scrollbarHeight = getIngredientGridHeight(recipe);
        if (!isWithin(mouseX, mouseY, scrollbarX - 2, scrollbarY, 10, scrollbarHeight)) {
            return false;
        }
        updateIngredientScrollbarFromMouse(mouseY);
        return true;
    }

    private void updateScrollbarFromMouse(double mouseY) {
        int recipeCount = getDisplayedRecipes().size();
        int maxScroll = Math.max(0, recipeCount - 6);
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        int scrollbarY = f_97736_ + 30;
        int scrollbarHeight = 152;
        double relative = Mth.m_14008_((mouseY - scrollbarY) / scrollbarHeight, 0.0, 1.0);
        scrollOffset = Mth.m_14045_((int) Math.round(relative * maxScroll), 0, maxScroll);
    }

    private void updateIngredientScrollbarFromMouse(double mouseY) {
        GadCraftingRecipe recipe = manualCraftingOpen ? null : getSelectedRecipe();
        int maxScroll = getIngredientMaxScroll(recipe);
        if (maxScroll <= 0) {
            ingredientScrollOffset = 0;
            return;
        }
        int scrollbarY = getIngredientGridY();
        int scrollbarHeight = getIngredientGridHeight(recipe);
        double relative = Mth.m_14008_((mouseY - scrollbarY) / scrollbarHeight, 0.0, 1.0);
        ingredientScrollOffset = Mth.m_14045_((int) Math.round(relative * maxScroll), 0, maxScroll);
    }

    private boolean scrollIngredientList(double mouseX, double mouseY, double scrollDelta) {
        GadCraftingRecipe recipe = manualCraftingOpen ? null : getSelectedRecipe();
        int maxScroll = getIngredientMaxScroll(recipe);
        if (maxScroll > 0 && isWithin(mouseX, mouseY, getIngredientGridX(), getIngredientGridY(),
                getIngredientInteractiveWidth(), getIngredientGridHeight(recipe))) {
            int direction = scrollDelta > 0.0 ? -1 : 1;
            ingredientScrollOffset = Mth.m_14045_(ingredientScrollOffset + direction, 0, maxScroll);
            return true;
        }
        return false;
    }

    private int getListRowWidth() {
        return 178;
    }

    private int getIngredientGridX() {
        return f_97735_ + 210 + 12;
    }

    private int getIngredientGridY() {
        return f_97736_ + 24 + 18 + 56 + 8 + 12;
    }

    private int getIngredientGridWidth() {
        return 152;
    }

    private int getIngredientCellWidth() {
        return (getIngredientGridWidth() - 8) / 3;
    }

    private int getIngredientCellHeight(GadCraftingRecipe recipe) {
        // Selector cells are taller to make room for the -/+ buttons.
        if (recipe != null && (isDyeSelectionRecipe(recipe) || recipe.isFireworkRecipe() || recipe.isRepairItemRecipe()
                || isTagIngredientSelectorOpen(recipe))) {
            return 30;
        }
        return 20;
    }

    private int getVisibleIngredientRows(GadCraftingRecipe recipe) {
        int cellHeight = getIngredientCellHeight(recipe);
        int controlsTopY = f_97736_ + 24 + 204 - 28;
        int availableHeight = controlsTopY - 8 - getIngredientGridY();
        int rowPitch = cellHeight + 4;
        return Mth.m_14045_((availableHeight + 4) / rowPitch, 1, 3);
    }

    private int getIngredientGridHeight(GadCraftingRecipe recipe) {
        int visibleRows = getVisibleIngredientRows(recipe);
        return visibleRows * getIngredientCellHeight(recipe) + (visibleRows - 1) * 4;
    }

    private int getIngredientScrollbarX() {
        return getIngredientGridX() + getIngredientGridWidth() + 4;
    }

    private int getIngredientInteractiveWidth() {
        return getIngredientGridWidth() + 4 + 6;
    }

    private int getIngredientRowCount(GadCraftingRecipe recipe) {
        if (manualCraftingOpen) {
            return Mth.m_14167_(getManualInventoryOptions().size() / 3.0F);
        }
        if (recipe == null) {
            return 0;
        }
        if (recipe.isShulkerBoxDyeRecipe()) {
            return Mth.m_14167_((getShulkerBoxOptions(recipe).size() + getLeatherDyeOptions(recipe).size()) / 3.0F);
        }
        if (isDyeSelectionRecipe(recipe)) {
            return Mth.m_14167_(getLeatherDyeOptions(recipe).size() / 3.0F);
        }
        if (recipe.isFireworkRecipe()) {
            return Mth.m_14167_((getFireworkFixedIngredients(recipe).size() + getFireworkOptions(recipe).size()) / 3.0F);
        }
        if (recipe.isRepairItemRecipe()) {
            return Mth.m_14167_(getRepairOptions(recipe).size() / 3.0F);
        }
        if (isTagIngredientSelectorOpen(recipe)) {
            return Mth.m_14167_(getTagIngredientOptions(recipe, activeTagIngredientIndex).size() / 3.0F);
        }
        return Mth.m_14167_(recipe.countedIngredients().size() / 3.0F);
    }

    private int getIngredientMaxScroll(GadCraftingRecipe recipe) {
        return Math.max(0, getIngredientRowCount(recipe) - getVisibleIngredientRows(recipe));
    }

    private void renderIngredientCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, int ingredientIndex,
            CountedIngredient ingredient, int x, int y, int width, int height) {
        boolean selected = ingredient.isTagIngredient() && hasTagIngredientSelection(recipe, ingredientIndex);
        boolean activeSelector = isTagIngredientSelectorOpen(recipe) && activeTagIngredientIndex == ingredientIndex;
        guiGraphics.m_280509_(x, y, x + width, y + height, activeSelector ? -9609933 : selected ? -11309489 : -11776948);
        guiGraphics.m_280637_(x, y, width, height, -1250068);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, -14803426);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width, y + height, -14803426);
        ItemStack displayStack = getIngredientDisplayStack(recipe, ingredientIndex, ingredient);
        if (!displayStack.m_41619_()) {
            renderItemWithDurabilityBar(guiGraphics, displayStack, x + 2, y + 2);
        }
        int availableCount = countAvailableItems(recipe, ingredientIndex, ingredient);
        int color = availableCount >= ingredient.count() ? 9429896 : 15037299;
        String requiredText = "x" + ingredient.count();
        String availableText = availableCount + "/" + ingredient.count();
        if (ingredient.isTagIngredient() && hasTagIngredientSelection(recipe, ingredientIndex)) {
            int selectedCount = getSelectedTagIngredientCount(recipe, ingredientIndex);
            availableText = selectedCount + "/" + ingredient.count();
            color = selectedCount == ingredient.count() ? 9429896 : 16175979;
        }
        int textX = x + 20;
        guiGraphics.m_280056_(f_96547_, requiredText, textX, y + 2, color, false);
        guiGraphics.m_280056_(f_96547_, availableText, textX, y + 10, color, false);
        if (ingredient.isTagIngredient()) {
            guiGraphics.m_280056_(f_96547_, "...", x + width - 10, y + 2, 14212841, false);
        }
    }

    private ItemStack getIngredientDisplayStack(GadCraftingRecipe recipe, int ingredientIndex,
            CountedIngredient ingredient) {
        if (ingredient.isTagIngredient()) {
            ItemStack selectedTagStack = getSelectedTagIngredientDisplayStack(recipe, ingredientIndex);
            if (!selectedTagStack.m_41619_()) {
                return selectedTagStack;
            }
            ItemStack cyclingTagStack = getCyclingTagIngredientDisplayStack(recipe, ingredientIndex, ingredient);
            if (!cyclingTagStack.m_41619_()) {
                return cyclingTagStack;
            }
        }
        if (recipe != null) {
            if (recipe.isDecoratedPotRecipe()) {
                return ItemStack.f_41583_;
            }
            if (recipe.isTippedArrowRecipe() && ingredientIndex == 1) {
                return recipe.getTippedArrowPotionSnapshot();
            }
            if (recipe.isSuspiciousStewRecipe() && ingredientIndex == 3) {
                return recipe.getSuspiciousFlowerSnapshot();
            }
            if (recipe.isLeatherDyeRecipe() && ingredientIndex == 0) {
                return recipe.getLeatherArmorSnapshot();
            }
            if (recipe.isShulkerBoxDyeRecipe() && ingredientIndex == 0) {
                int selectedSlot = getSelectedShulkerSourceSlot(recipe);
                ItemStack selectedSource = recipe.getShulkerBoxSource(f_97732_.getInventory(), selectedSlot);
                return selectedSource.m_41619_() ? recipe.getShulkerBoxSnapshot() : selectedSource;
            }
            if (recipe.isShieldDecorationRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getShieldDecorationShieldSnapshot();
                }
                if (ingredientIndex == 1) {
                    return recipe.getShieldDecorationBannerSnapshot();
                }
            }
            if (recipe.isBannerDuplicationRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getBannerDuplicationSourceSnapshot();
                }
                if (ingredientIndex == 1) {
                    return new ItemStack(recipe.getBannerDuplicationSourceSnapshot().m_41720_());
                }
            }
            if (recipe.isMapCloningRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getMapSourceSnapshot();
                }
                if (ingredientIndex == 1) {
                    return new ItemStack(Items.f_42676_);
                }
            }
            if (recipe.isMapExtendingRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getMapSourceSnapshot();
                }
                if (ingredientIndex == 1) {
                    return new ItemStack(Items.f_42516_);
                }
            }
            if (recipe.isBookCloningRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getBookCloningSourceSnapshot();
                }
                if (ingredientIndex == 1) {
                    return new ItemStack(Items.f_42614_);
                }
            }
            if (recipe.isRepairItemRecipe()) {
                if (ingredientIndex == 0) {
                    return recipe.getRepairFirstSourceSnapshot();
                }
                if (ingredientIndex == 1) {
                    return recipe.getRepairSecondSourceSnapshot();
                }
            }
        }
        return ingredient.displayStack();
    }

    private ItemStack getSelectedTagIngredientDisplayStack(GadCraftingRecipe recipe, int ingredientIndex) {
        if (recipe == null || ingredientIndex < 0) {
            return ItemStack.f_41583_;
        }
        Map<ResourceLocation, Integer> selectionMap = getOrCreateTagIngredientSelectionMap(recipe, ingredientIndex);
        for (ResourceLocation itemId : selectionMap.keySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            if (item != null) {
                return new ItemStack(item);
            }
        }
        return ItemStack.f_41583_;
    }

    private ItemStack getCyclingTagIngredientDisplayStack(GadCraftingRecipe recipe, int ingredientIndex,
            CountedIngredient ingredient) {
        ItemStack[] matchingStacks = ingredient.ingredient().m_43908_();
        if (matchingStacks.length == 0) {
            return ItemStack.f_41583_;
        }
        // Steps through the tag's matching items every 800 ms, offset per recipe and ingredient.
        long cycleIndex = System.currentTimeMillis() / 800L;
        if (recipe != null) {
            cycleIndex += recipe.m_6423_().hashCode();
        }
        cycleIndex += ingredientIndex;
        ItemStack displayStack = matchingStacks[Math.floorMod(cycleIndex, matchingStacks.length)].m_41777_();
        displayStack.m_41764_(1);
        return displayStack;
    }

    private void renderTagIngredientOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe,
            TagIngredientOption option, int x, int y, int width, int height) {
        int mainCellHeight = 20;
        int buttonY = y + mainCellHeight + 2;
        int buttonWidth = (width - 2) / 2;
        boolean selected = getTagIngredientSelectionCount(recipe, option.ingredientIndex(), option.itemId()) > 0;
        guiGraphics.m_280509_(x, y, x + width, y + mainCellHeight, selected ? -11309489 : -11776948);
        guiGraphics.m_280637_(x, y, width, mainCellHeight, -1250068);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + mainCellHeight - 1, -14803426);
        guiGraphics.m_280509_(x + 1, y + mainCellHeight - 1, x + width, y + mainCellHeight, -14803426);
        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);
        int selectedCount = getTagIngredientSelectionCount(recipe, option.ingredientIndex(), option.itemId());
        int color = selectedCount > 0 ? 9429896 : 15037299;
        String selectedText = "x" + selectedCount;
        String availableText = selectedCount + "/" + option.availableCount();
        int textRight = x + width - 4;
        guiGraphics.m_280056_(f_96547_, selectedText, textRight - f_96547_.m_92895_(selectedText), y + 2, color, false);
        guiGraphics.m_280056_(f_96547_, availableText, textRight - f_96547_.m_92895_(availableText), y + 11, color,
                false);
        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, 8, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, 8, "+");
    }

    private void renderLeatherDyeCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, LeatherDyeOption dyeOption,
            int x, int y, int width, int height) {
        int mainCellHeight = 20;
        int buttonY = y + mainCellHeight + 2;
        int buttonWidth = (width - 2) / 2;
        boolean selected = getLeatherDyeSelectionCount(recipe, dyeOption.dyeId()) > 0;
        guiGraphics.m_280509_(x, y, x + width, y + mainCellHeight, selected ? -11309489 : -11776948);
        guiGraphics.m_280637_(x, y, width, mainCellHeight, -1250068);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + mainCellHeight - 1, -14803426);
        guiGraphics.m_280509_(x + 1, y + mainCellHeight - 1, x + width, y + mainCellHeight, -14803426);
        renderItemWithDurabilityBar(guiGraphics, new ItemStack(dyeOption.dyeItem()), x + 2, y + 2);
        int selectedCount = getLeatherDyeSelectionCount(recipe, dyeOption.dyeId());
        int color = selectedCount > 0 ? 9429896 : 15037299;
        String selectedText = "x" + selectedCount;
        String availableText = selectedCount + "/" + dyeOption.availableCount();
        int textRight = x + width - 4;
        guiGraphics.m_280056_(f_96547_, selectedText, textRight - f_96547_.m_92895_(selectedText), y + 2, color, false);
        guiGraphics.m_280056_(f_96547_, availableText, textRight - f_96547_.m_92895_(availableText), y + 11, color,
                false);
        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, 8, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, 8, "+");
    }

    private void renderLeatherDyeButton(GuiGraphics guiGraphics, int x, int y, int width, int height, String label) {
        guiGraphics.m_280509_(x, y, x + width, y + height, -10461088);
        guiGraphics.m_280637_(x, y, width, height, -1250068);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, -14803426);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width, y + height, -14803426);
        guiGraphics.m_280056_(f_96547_, label, x + (width - f_96547_.m_92895_(label)) / 2, y, -1250068, false);
    }
}
