package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private int scrollOffset;
    private int ingredientScrollOffset;
    private int selectedRecipeIndex = -1;
    private int activeTagIngredientIndex = -1;
    private boolean manualCraftingOpen;

    private void renderRecipeList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<GadCraftingRecipe> recipes = getDisplayedRecipes();
        if (recipes.isEmpty()) {
            guiGraphics.m_280554_(
                this.f_96547_,
                getEmptyRecipeListText(),
                this.f_97735_ + 8 + 8,
                this.f_97736_ + 24 + 8,
                182,
                12634065
            );
            renderScrollbar(guiGraphics, 0);
            return;
        }

        int startIndex = this.scrollOffset;
        int endIndex = Math.min(recipes.size(), startIndex + 6);

        for (int recipeIndex = startIndex; recipeIndex < endIndex; recipeIndex++) {
            int row = recipeIndex - startIndex;
            int rowX = this.f_97735_ + 8 + 4;
            int rowY = this.f_97736_ + 30 + row * 24;
            boolean selected = recipeIndex == this.selectedRecipeIndex;
            GadCraftingRecipe recipe = recipes.get(recipeIndex);
            boolean craftable = isRecipeCraftable(recipe);
            int rowWidth = getListRowWidth();
            if (isFavorite(recipe)) {
                int leftColor = selected ? 0xFFC39F3B : 0xFF9F7722;
                int rightColor = selected ? 0xFF705018 : 0xFF573B12;
                guiGraphics.m_280024_(rowX, rowY, rowX + rowWidth, rowY + 24 - 2, leftColor, rightColor);
            } else {
                int background = selected ? 0xFF456A47 : (craftable ? 0xFF4E4E4E : 0xFF3C3C3C);
                guiGraphics.m_280509_(rowX, rowY, rowX + rowWidth, rowY + 24 - 2, background);
            }

            ItemStack displayStack = getDisplayResult(recipe);
            int iconBoxX = rowX + 2;
            int iconBoxY = rowY + 1;
            guiGraphics.m_280509_(iconBoxX, iconBoxY, iconBoxX + 20, iconBoxY + 20, 0xFF4C4C4C);
            guiGraphics.m_280637_(iconBoxX, iconBoxY, 20, 20, 0xFFECECEC);
            guiGraphics.m_280509_(iconBoxX + 20 - 1, iconBoxY + 1, iconBoxX + 20, iconBoxY + 20 - 1, 0xFF1E1E1E);
            guiGraphics.m_280509_(iconBoxX + 1, iconBoxY + 20 - 1, iconBoxX + 20, iconBoxY + 20, 0xFF1E1E1E);
            renderItemWithDurabilityBar(guiGraphics, displayStack, iconBoxX + 2, iconBoxY + 2);

            Component itemName = getRecipeDisplayName(recipe, displayStack);
            String status = craftable ? "\u2714" : "\u2715";
            int statusX = rowX + rowWidth - 5 - this.f_96547_.m_92895_(status);
            int starX = statusX - 9;
            if (isFavorite(recipe)) {
                guiGraphics.m_280056_(this.f_96547_, "\u2605", starX, rowY + 5, 0xFFF6E27A, false);
            }
            int nameEndX = isFavorite(recipe) ? starX - 2 : statusX - 2;
            int nameWidth = Math.max(1, nameEndX - (iconBoxX + 20 + 4) - 4);
            // The recipe name wraps onto at most two lines
            List<FormattedCharSequence> nameLines = this.f_96547_.m_92923_(itemName, nameWidth);
            int visibleNameLines = Math.min(2, nameLines.size());
            for (int lineIndex = 0; lineIndex < visibleNameLines; lineIndex++) {
                guiGraphics.m_280649_(
                    this.f_96547_,
                    nameLines.get(lineIndex),
                    iconBoxX + 20 + 4,
                    rowY + 2 + lineIndex * 9,
                    15987958,
                    false
                );
            }
            guiGraphics.m_280056_(this.f_96547_, status, statusX, rowY + 5, craftable ? 9429896 : 15037299, false);

            if (recipeIndex < recipes.size() - 1) {
                int separatorY = rowY + 24 - 2;
                guiGraphics.m_280509_(rowX, separatorY, rowX + rowWidth, separatorY + 1, 0xFF2B2B2B);
            }
        }

        renderScrollbar(guiGraphics, recipes.size());
    }

    private void renderSelectedRecipe(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (this.manualCraftingOpen) {
            renderManualCraftView(guiGraphics, mouseX, mouseY);
            return;
        }

        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null) {
            return;
        }

        ItemStack result = getDisplayResult(recipe);
        int resultBoxX = this.f_97735_ + 210 + 12;
        int resultBoxY = this.f_97736_ + 24 + 18;
        renderPanel(guiGraphics, resultBoxX, resultBoxY, 56, 56, 0xFF8C8C8C, 0xFFECECEC, 0xFF1E1E1E, 0xFF474747);
        renderScaledItemWithDurabilityBar(guiGraphics, result, resultBoxX + 12, resultBoxY + 12, 2.0F);

        int textX = resultBoxX + 56 + 8;
        int textWidth = this.f_97735_ + 210 + 186 - 8 - textX;
        int productNameY = this.f_97736_ + 24 + 28;
        int ingredientHeaderX = this.f_97735_ + 210 + 12;
        int baseIngredientHeaderY = resultBoxY + 56 + 8;
        boolean showTableRequirement = recipe.requiresCraftingTable()
            && GadConfig.requireCraftingTableForLargeRecipes()
            && !((GadCraftingMenu)this.f_97732_).hasRequiredCraftingTable(recipe);
        int ingredientHeaderY = baseIngredientHeaderY + (showTableRequirement ? 4 : 0);
        int productLineHeight = this.f_96547_.f_92714_ + 1;
        int maxNameLines = Math.max(1, (ingredientHeaderY - productNameY - productLineHeight - 4) / productLineHeight);
        List<FormattedCharSequence> nameLines = this.f_96547_.m_92923_(getRecipeDisplayName(recipe, result), textWidth);
        int visibleNameLines = Math.min(maxNameLines, nameLines.size());
        for (int lineIndex = 0; lineIndex < visibleNameLines; lineIndex++) {
            guiGraphics.m_280649_(this.f_96547_, nameLines.get(lineIndex), textX, productNameY + lineIndex * productLineHeight, 16052702, false);
        }
        int countY = Math.min(productNameY + visibleNameLines * productLineHeight + 2, ingredientHeaderY - productLineHeight);
        guiGraphics.m_280614_(
            this.f_96547_,
            Component.m_237113_("x" + result.m_41613_()),
            textX,
            countY,
            13095129,
            false
        );
        if (showTableRequirement) {
            Component tableRequirement = Component.m_237115_("screen.gad.requires_crafting_table")
                .m_130940_(ChatFormatting.GOLD);
            int requirementY = ingredientHeaderY - this.f_96547_.f_92714_ - 1;
            guiGraphics.m_280056_(
                this.f_96547_,
                this.f_96547_.m_92834_(tableRequirement.getString(), 162),
                ingredientHeaderX,
                requirementY,
                16175979,
                false
            );
        }

        layoutFireworkButtons(recipe, ingredientHeaderX, ingredientHeaderY - 16 - 2);
        if (isTagIngredientSelectorOpen(recipe)) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Select Item"), ingredientHeaderX, ingredientHeaderY, 16052702, false);
        } else if (recipe.isDecoratedPotRecipe()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Select Sherds"), ingredientHeaderX, ingredientHeaderY, 14212841, false);
        } else {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("screen.gad.ingredients"), ingredientHeaderX, ingredientHeaderY, 14212841, false);
        }
        int gridX = ingredientHeaderX;
        int gridY = ingredientHeaderY + 12;
        int gridWidth = getIngredientGridWidth();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int visibleRows = getVisibleIngredientRows(recipe);
        int maxVisibleIngredients = 3 * visibleRows;
        if (recipe.isLeatherDyeRecipe()) {
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int startIngredientIndex = this.ingredientScrollOffset * 3;
            int endIngredientIndex = Math.min(dyeOptions.size(), startIngredientIndex + maxVisibleIngredients);
            for (int ingredientIndex = startIngredientIndex; ingredientIndex < endIngredientIndex; ingredientIndex++) {
                int visibleIndex = ingredientIndex - startIngredientIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                renderLeatherDyeCell(guiGraphics, recipe, dyeOptions.get(ingredientIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else if (recipe.isShulkerBoxDyeRecipe()) {
            List<ShulkerBoxOption> shulkerOptions = getShulkerBoxOptions(recipe);
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int totalEntries = shulkerOptions.size() + dyeOptions.size();
            int startEntryIndex = this.ingredientScrollOffset * 3;
            int endEntryIndex = Math.min(totalEntries, startEntryIndex + maxVisibleIngredients);
            for (int entryIndex = startEntryIndex; entryIndex < endEntryIndex; entryIndex++) {
                int visibleIndex = entryIndex - startEntryIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                if (entryIndex < shulkerOptions.size()) {
                    renderShulkerBoxOptionCell(guiGraphics, recipe, shulkerOptions.get(entryIndex), cellX, cellY, cellWidth, cellHeight);
                } else {
                    renderLeatherDyeCell(guiGraphics, recipe, dyeOptions.get(entryIndex - shulkerOptions.size()), cellX, cellY, cellWidth, cellHeight);
                }
            }
        } else if (recipe.isFireworkRecipe()) {
            List<CountedIngredient> fixedIngredients = getFireworkFixedIngredients(recipe);
            List<FireworkOption> fireworkOptions = getFireworkOptions(recipe);
            int totalEntries = fixedIngredients.size() + fireworkOptions.size();
            int startEntryIndex = this.ingredientScrollOffset * 3;
            int endEntryIndex = Math.min(totalEntries, startEntryIndex + maxVisibleIngredients);
            for (int entryIndex = startEntryIndex; entryIndex < endEntryIndex; entryIndex++) {
                int visibleIndex = entryIndex - startEntryIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                if (entryIndex < fixedIngredients.size()) {
                    renderIngredientCell(guiGraphics, recipe, -1, fixedIngredients.get(entryIndex), cellX, cellY, cellWidth, 20);
                } else {
                    renderFireworkOptionCell(guiGraphics, recipe, fireworkOptions.get(entryIndex - fixedIngredients.size()), cellX, cellY, cellWidth, cellHeight);
                }
            }
        } else if (recipe.isRepairItemRecipe()) {
            List<RepairOption> repairOptions = getRepairOptions(recipe);
            int startOptionIndex = this.ingredientScrollOffset * 3;
            int endOptionIndex = Math.min(repairOptions.size(), startOptionIndex + maxVisibleIngredients);
            for (int optionIndex = startOptionIndex; optionIndex < endOptionIndex; optionIndex++) {
                int visibleIndex = optionIndex - startOptionIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                renderRepairOptionCell(guiGraphics, recipe, repairOptions.get(optionIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else if (isTagIngredientSelectorOpen(recipe)) {
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, this.activeTagIngredientIndex);
            int startOptionIndex = this.ingredientScrollOffset * 3;
            int endOptionIndex = Math.min(tagOptions.size(), startOptionIndex + maxVisibleIngredients);
            for (int optionIndex = startOptionIndex; optionIndex < endOptionIndex; optionIndex++) {
                int visibleIndex = optionIndex - startOptionIndex;
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                renderTagIngredientOptionCell(guiGraphics, recipe, tagOptions.get(optionIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else {
            int startIngredientIndex = this.ingredientScrollOffset * 3;
            int endIngredientIndex = Math.min(recipe.countedIngredients().size(), startIngredientIndex + maxVisibleIngredients);
            for (int ingredientIndex = startIngredientIndex; ingredientIndex < endIngredientIndex; ingredientIndex++) {
                int visibleIndex = ingredientIndex - startIngredientIndex;
                if (visibleIndex >= maxVisibleIngredients) {
                    break;
                }
                int column = visibleIndex % 3;
                int row = visibleIndex / 3;
                int cellX = gridX + column * (cellWidth + 4);
                int cellY = gridY + row * (cellHeight + 4);
                renderIngredientCell(guiGraphics, recipe, ingredientIndex, recipe.countedIngredients().get(ingredientIndex), cellX, cellY, cellWidth, 20);
            }
        }
        renderIngredientScrollbar(guiGraphics, recipe, gridX + gridWidth + 4, gridY);

        Component availability = Component.m_237115_(isRecipeCraftable(recipe) ? "screen.gad.available" : "screen.gad.unavailable")
            .m_6881_()
            .m_130940_(isRecipeCraftable(recipe) ? ChatFormatting.GREEN : ChatFormatting.RED);
        int availabilityX = this.f_97735_ + 210 + 186 - 34 - this.f_96547_.m_92852_(availability);
        int availabilityY = this.f_97736_ + 24 + 6;
        guiGraphics.m_280614_(this.f_96547_, availability, availabilityX, availabilityY, 16777215, false);
    }

    private record FireworkOption(
        ResourceLocation itemId,
        int slotIndex,
        ItemStack displayStack,
        int availableCount
    ) {
        private static FireworkOption forDye(ResourceLocation itemId, DyeItem dyeItem, int availableCount) {
            return new FireworkOption(itemId, -1, new ItemStack(dyeItem), availableCount);
        }

        private static FireworkOption forStar(int slotIndex, ItemStack displayStack, int availableCount) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(displayStack.m_41720_());
            return new FireworkOption(
                itemId == null ? new ResourceLocation("minecraft", "firework_star") : itemId,
                slotIndex,
                displayStack,
                availableCount
            );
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
}
