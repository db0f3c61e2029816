package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.network.GadCraftQueuePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.UpdateCraftQueuePacket;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private Button favoriteButton;
    private Button manualCraftButton;
    private final List<Button> categoryButtons = new ArrayList<>();
    private final List<RecipeCategory> buttonCategories = new ArrayList<>();
    private final List<Button> lookupButtons = new ArrayList<>();
    private final List<ContextualLookupMode> lookupButtonModes = new ArrayList<>();
    private int ingredientScrollOffset;
    private int activeTagIngredientIndex = -1;
    private ItemStack contextualLookupStack = ItemStack.f_41583_;
    private boolean manualCraftingOpen;

    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (manualCraftButton != null && isWithin(mouseX, mouseY, manualCraftButton.m_252754_(), manualCraftButton.m_252907_(), manualCraftButton.m_5711_(), manualCraftButton.m_93694_())) {
            guiGraphics.m_280557_(f_96547_, Component.m_237115_("screen.gad.manual_craft"), mouseX, mouseY);
            return;
        }

        if (favoriteButton != null && isWithin(mouseX, mouseY, favoriteButton.m_252754_(), favoriteButton.m_252907_(), favoriteButton.m_5711_(), favoriteButton.m_93694_())) {
            guiGraphics.m_280557_(f_96547_, Component.m_237115_(isFavorite(getSelectedRecipe()) ? "screen.gad.favorite.remove" : "screen.gad.favorite.add"), mouseX, mouseY);
            return;
        }

        for (int index = 0; index < categoryButtons.size(); index++) {
            Button button = categoryButtons.get(index);
            RecipeCategory category = buttonCategories.get(index);
            if (isWithin(mouseX, mouseY, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_())) {
                guiGraphics.m_280557_(f_96547_, Component.m_237115_(category.translationKey), mouseX, mouseY);
                return;
            }
        }

        for (int index = 0; index < lookupButtons.size(); index++) {
            Button button = lookupButtons.get(index);
            ContextualLookupMode mode = lookupButtonModes.get(index);
            if (!button.f_93624_ || !isWithin(mouseX, mouseY, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_())) {
                continue;
            }

            guiGraphics.m_280557_(f_96547_, mode.tooltip(contextualLookupStack), mouseX, mouseY);
            return;
        }

        if (GadConfig.enableTimedCrafting()) {
            GadCraftQueuePacket.QueueEntry queueEntry = getQueuedCraftAt(mouseX, mouseY);
            if (queueEntry != null) {
                guiGraphics.m_280666_(f_96547_, buildQueuedCraftTooltip(queueEntry), mouseX, mouseY);
                return;
            }

            if (isWithin(mouseX, mouseY, f_97735_ + 408, f_97736_ + getQueuePanelY(), 28, getQueuePanelHeight())
                    && GadCraftClientState.queuedCrafts().isEmpty()) {
                guiGraphics.m_280557_(f_96547_, Component.m_237115_("screen.gad.queue_empty"), mouseX, mouseY);
                return;
            }
        }

        if (manualCraftingOpen) {
            ItemStack manualResult = getManualCraftPreview().result();
            int resultBoxX = f_97735_ + 326;
            int resultBoxY = f_97736_ + 48;
            if (isWithin(mouseX, mouseY, resultBoxX, resultBoxY, 26, 26) && !manualResult.m_41619_()) {
                guiGraphics.m_280153_(f_96547_, manualResult, mouseX, mouseY);
                return;
            }

            int gridSize = getManualGridSize();
            int cellSpan = 20;
            for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
                int column = cellIndex % gridSize;
                int row = cellIndex / gridSize;
                int cellX = getManualGridX() + column * cellSpan;
                int cellY = getManualGridY() + row * cellSpan;
                ItemStack stack = getManualGridDisplayStack(cellIndex);
                if (!isWithin(mouseX, mouseY, cellX, cellY, 18, 18) || stack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, stack, mouseX, mouseY);
                return;
            }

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
                ItemStack stack = options.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, 20) || stack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, stack, mouseX, mouseY);
                return;
            }

            return;
        }

        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }

        int resultBoxX = f_97735_ + 210 + 12;
        int resultBoxY = f_97736_ + 24 + 18;
        ItemStack result = getDisplayResult(recipe);
        if (isWithin(mouseX, mouseY, resultBoxX, resultBoxY, 56, 56)) {
            guiGraphics.m_280153_(f_96547_, result, mouseX, mouseY);
            return;
        }

        int ingredientHeaderX = f_97735_ + 210 + 12;
        int ingredientHeaderY = resultBoxY + 56 + 8;
        int gridX = ingredientHeaderX;
        int gridY = ingredientHeaderY + 12;
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int visibleRows = getVisibleIngredientRows(recipe);
        int startIngredientIndex = ingredientScrollOffset * 3;
        if (recipe.isLeatherDyeRecipe()) {
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int maxVisibleIngredients = Math.min(dyeOptions.size() - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleIngredients; visibleIndex++) {
                int ingredientIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                ItemStack dyeStack = new ItemStack(dyeOptions.get(ingredientIndex).dyeItem());
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || dyeStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, dyeStack, mouseX, mouseY);
                return;
            }
        } else if (recipe.isShulkerBoxDyeRecipe()) {
            List<ShulkerBoxOption> shulkerOptions = getShulkerBoxOptions(recipe);
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int totalEntries = shulkerOptions.size() + dyeOptions.size();
            int maxVisibleOptions = Math.min(totalEntries - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int entryIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                ItemStack displayStack = entryIndex < shulkerOptions.size()
                        ? shulkerOptions.get(entryIndex).displayStack()
                        : new ItemStack(dyeOptions.get(entryIndex - shulkerOptions.size()).dyeItem());
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else if (recipe.isFireworkRecipe()) {
            List<CountedIngredient> fixedIngredients = getFireworkFixedIngredients(recipe);
            List<FireworkOption> fireworkOptions = getFireworkOptions(recipe);
            int totalEntries = fixedIngredients.size() + fireworkOptions.size();
            int maxVisibleOptions = Math.min(totalEntries - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int entryIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                ItemStack displayStack = entryIndex < fixedIngredients.size()
                        ? fixedIngredients.get(entryIndex).displayStack()
                        : fireworkOptions.get(entryIndex - fixedIngredients.size()).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else if (recipe.isRepairItemRecipe()) {
            List<RepairOption> repairOptions = getRepairOptions(recipe);
            int maxVisibleOptions = Math.min(repairOptions.size() - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int optionIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                ItemStack displayStack = repairOptions.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else if (isTagIngredientSelectorOpen(recipe)) {
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, activeTagIngredientIndex);
            int maxVisibleOptions = Math.min(tagOptions.size() - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int optionIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                ItemStack displayStack = tagOptions.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else {
            int maxVisibleIngredients = Math.min(recipe.countedIngredients().size() - startIngredientIndex, 3 * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleIngredients; visibleIndex++) {
                int ingredientIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
                List<Component> tagTooltips = ingredient.tagTooltips(Screen.m_96638_(), 4);
                ItemStack displayStack = getIngredientDisplayStack(recipe, ingredientIndex, ingredient);
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, 20)
                        || (tagTooltips.isEmpty() && displayStack.m_41619_())) {
                    continue;
                }

                RecursiveIngredientPreview recursivePreview = getRecursiveIngredientPreview(recipe, ingredientIndex, ingredient);
                List<Component> tooltip = buildIngredientTooltip(recipe, ingredientIndex, displayStack, tagTooltips, recursivePreview);
                guiGraphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
                if (recursivePreview != null) {
                    renderRecursiveIconHintInline(guiGraphics, mouseX, mouseY, tooltip, recursivePreview.inputIcon(), recursivePreview.outputIcon());
                }

                return;
            }
        }
    }

    private List<Component> buildIngredientTooltip(GadCraftingRecipe recipe, int ingredientIndex, ItemStack displayStack, List<Component> tagTooltips, RecursiveIngredientPreview recursivePreview) {
        List<Component> tooltip = new ArrayList<>();
        if (!tagTooltips.isEmpty()) {
            tooltip.addAll(tagTooltips);
        } else if (!displayStack.m_41619_()) {
            TooltipFlag.Default flag = f_96541_ != null && f_96541_.f_91066_ != null && f_96541_.f_91066_.f_92125_ ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
            tooltip.addAll(displayStack.m_41651_(f_96541_.f_91074_, flag));
        }

        if (recursivePreview != null) {
            tooltip.add(Component.m_237119_());
            tooltip.add(Component.m_237113_("RMB to Craft:").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_(" ")); // Extra space for the icon hint
            tooltip.add(Component.m_237113_(" "));

            ResourceLocation selectedSubRecipeId = getSelectedSubRecipe(recipe, ingredientIndex);
            if (selectedSubRecipeId != null) {
                tooltip.add(Component.m_237113_("Selected: " + selectedSubRecipeId).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        return tooltip;
    }

    private List<Component> buildQueuedCraftTooltip(GadCraftQueuePacket.QueueEntry queueEntry) {
        List<Component> tooltip = new ArrayList<>();
        ItemStack displayStack = queueEntry.displayStack();
        if (!displayStack.m_41619_()) {
            TooltipFlag.Default flag = f_96541_ != null && f_96541_.f_91066_ != null && f_96541_.f_91066_.f_92125_ ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_;
            tooltip.addAll(displayStack.m_41651_(f_96541_.f_91074_, flag));
        }

        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237110_("screen.gad.queue_count", queueEntry.amount()).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("screen.gad.queue_move_front").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("screen.gad.queue_remove").m_130940_(ChatFormatting.GRAY));
        return tooltip;
    }

    private void renderCraftQueue(GuiGraphics guiGraphics) {
        int panelX = f_97735_ + 408;
        int panelY = f_97736_ + getQueuePanelY();
        Component title = Component.m_237115_("screen.gad.queue_title");
        guiGraphics.m_280614_(f_96547_, title, panelX + (28 - f_96547_.m_92852_(title)) / 2, panelY - 9 - 4, 0xD8DEE9, false);

        int slotX = panelX + getCategoryButtonXOffset();
        List<GadCraftQueuePacket.QueueEntry> queuedCrafts = GadCraftClientState.queuedCrafts();
        int visibleEntries = Math.min(queuedCrafts.size(), getQueueVisibleEntryCount());
        for (int index = 0; index < visibleEntries; index++) {
            GadCraftQueuePacket.QueueEntry queueEntry = queuedCrafts.get(index);
            int slotY = getQueueEntryY(index);
            int fillColor = index == 0 ? 0xFF456A47 : 0xFF4C4C4C;
            guiGraphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, fillColor);
            guiGraphics.m_280637_(slotX, slotY, 18, 18, 0xFFECECEC);
            guiGraphics.m_280509_(slotX + 18 - 1, slotY + 1, slotX + 18, slotY + 18 - 1, 0xFF1E1E1E);
            guiGraphics.m_280509_(slotX + 1, slotY + 18 - 1, slotX + 18, slotY + 18, 0xFF1E1E1E);

            ItemStack displayStack = queueEntry.displayStack();
            if (!displayStack.m_41619_()) {
                renderItemWithDurabilityBar(guiGraphics, displayStack, slotX + 1, slotY + 1);
                guiGraphics.m_280302_(f_96547_, displayStack, slotX + 1, slotY + 1, queueEntry.amount() > 1 ? Integer.toString(queueEntry.amount()) : null);
            }
        }

        if (queuedCrafts.size() > visibleEntries) {
            String overflowLabel = "+" + (queuedCrafts.size() - visibleEntries);
            guiGraphics.m_280056_(f_96547_, overflowLabel, panelX + 4, panelY + getQueuePanelHeight() - 9 - 2, 0xF4F1DE, false);
        }
    }

    private boolean clickQueueEntry(double mouseX, double mouseY, int button) {
        int queueIndex = getQueuedCraftIndexAt(mouseX, mouseY);
        if (queueIndex < 0) {
            return false;
        }

        if (button == 0) {
            GadNetwork.CHANNEL.sendToServer(new UpdateCraftQueuePacket(UpdateCraftQueuePacket.Action.MOVE_TO_FRONT, queueIndex));
            return true;
        }
        if (button == 1) {
            GadNetwork.CHANNEL.sendToServer(new UpdateCraftQueuePacket(UpdateCraftQueuePacket.Action.REMOVE, queueIndex));
            return true;
        }
        return false;
    }

    private GadCraftQueuePacket.QueueEntry getQueuedCraftAt(double mouseX, double mouseY) {
        int queueIndex = getQueuedCraftIndexAt(mouseX, mouseY);
        if (queueIndex < 0 || queueIndex >= GadCraftClientState.queuedCrafts().size()) {
            return null;
        }
        return GadCraftClientState.queuedCrafts().get(queueIndex);
    }

    private int getQueuedCraftIndexAt(double mouseX, double mouseY) {
        int slotX = f_97735_ + 408 + getCategoryButtonXOffset();
        int visibleEntries = Math.min(GadCraftClientState.queuedCrafts().size(), getQueueVisibleEntryCount());
        for (int index = 0; index < visibleEntries; index++) {
            int slotY = getQueueEntryY(index);
            if (isWithin(mouseX, mouseY, slotX, slotY, 18, 18)) {
                return index;
            }
        }
        return -1;
    }

    private int getQueuePanelHeight() {
        return 8 + getQueueVisibleEntryCount() * 18 + Math.max(0, getQueueVisibleEntryCount() - 1) * 2;
    }

    private int getQueuePanelY() {
        int baseY = hasContextualLookup()
                ? getLookupPanelY() + getLookupPanelHeight() + 9 + 4 + 8
                : 42 + 9 + 4 + 12;
        // Keep the queue panel above the bottom edge of the screen
        return Math.min(baseY, f_97727_ - getQueuePanelHeight() - 8);
    }

    private record RecursiveIngredientPreview(ItemStack inputIcon, ItemStack outputIcon, int optionCount) {
    }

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

    private record ManualInventoryOption(int slotIndex, ItemStack displayStack, int assignedCount, int availableCount) {
        private int remainingCount() {
            return Math.max(0, availableCount - assignedCount);
        }
    }

    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack, int availableCount) {
    }
}
