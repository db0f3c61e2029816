package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.network.CancelGadCraftPacket;
import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.ManualCraftGadRecipePacket;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.RecipeIngredientResolver;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class GadCraftingScreen
        extends AbstractContainerScreen<GadCraftingMenu> {
    private static ResourceLocation persistedSelectedRecipeId;
    private Button craftButton;
    private Button craftableOnlyButton;
    private Button decreaseCraftAmountButton;
    private Button increaseCraftAmountButton;
    private Button favoriteButton;
    private EditBox searchBox;
    private EditBox craftAmountBox;
    private final List<GadCraftingRecipe> displayedRecipes =
            new ArrayList<>();
    private int scrollOffset;
    private int ingredientScrollOffset;
    private int selectedRecipeIndex = -1;
    private int activeTagIngredientIndex = -1;
    private int activeSubRecipeIngredientIndex = -1;
    private boolean displayedRecipesDirty = true;
    private boolean shouldRevealSelectedRecipe;
    private boolean showCraftableOnly;
    private int selectedCraftAmount = 1;
    private boolean editingCraftAmount;
    private RecipeCategory selectedCategory = RecipeCategory.ALL;
    private ItemStack contextualLookupStack = ItemStack.f_41583_;
    private ContextualLookupMode contextualLookupMode =
            ContextualLookupMode.NONE;
    private boolean manualCraftingOpen;

    private record ManualCraftPreview(
            boolean craftable,
            ItemStack result,
            ResourceLocation recipeId
    ) {
        private static ManualCraftPreview empty() {
            return new ManualCraftPreview(
                    false,
                    ItemStack.f_41583_,
                    null
            );
        }
    }

    private int getQueueVisibleEntryCount() {
        int queueEntryStartY = hasContextualLookup()
                ? (getLookupPanelY() + getLookupPanelHeight() + 9 + 4 + 8)
                : (42 + 9 + 4 + 12);
        int detailReservedH = 8;
        int available =
                Math.max(
                        18,
                        (f_97727_ - queueEntryStartY - detailReservedH)
                                - 8
                );
        // Entries are spaced 20 pixels apart; the last one needs no trailing gap.
        return Math.max(
                1,
                (
                        available
                                + 2
                )
                        / 20
        );
    }

    private int getQueueEntryY(int queueVisibleIndex) {
        return f_97736_
                + getQueuePanelY()
                + 4
                + queueVisibleIndex * 20;
    }

    private RecursiveIngredientPreview getRecursiveIngredientPreview(
            GadCraftingRecipe recipe,
            int ingredientIndex,
            CountedIngredient counted
    ) {
        if (!GadConfig.enableRecursiveIngredientCrafting()
                || recipe == null
                || counted == null
                || f_96541_ == null
                || f_96541_.f_91073_ == null) {
            return null;
        }

        List<GadCraftingRecipe> subRecipes =
                RecipeIngredientResolver.findRecipesProducingIngredient(
                        counted.ingredient(),
                        f_97732_.getRecipes()
                );

        if (subRecipes.isEmpty()) {
            return null;
        }
        GadCraftingRecipe subRecipe = findViableSubRecipe(
                recipe,
                ingredientIndex,
                subRecipes
        );
        if (subRecipe == null) {
            return null;
        }

        ItemStack outputIcon =
                subRecipe.getResultItem(
                        f_96541_.f_91073_.m_9598_(),
                        f_97732_.getInventory()
                ).m_41777_();
        if (outputIcon.m_41619_()) {
            outputIcon = ItemStack.f_41583_;
        }

        ItemStack inputIcon = ItemStack.f_41583_;
        for (CountedIngredient nestedIngredient : subRecipe.countedIngredients()) {
            if (nestedIngredient == null
                    || countAvailableItems(subRecipe, -1, nestedIngredient) <= 0) {
                continue;
            }
            inputIcon = nestedIngredient.displayStack().m_41777_();
            if (!inputIcon.m_41619_()) {
                break;
            }
        }
        if (inputIcon.m_41619_()) {
            for (CountedIngredient nestedIngredient : subRecipe.countedIngredients()) {
                if (nestedIngredient == null) {
                    continue;
                }
                inputIcon = nestedIngredient.displayStack().m_41777_();
                if (!inputIcon.m_41619_()) {
                    break;
                }
            }
        }

        if (inputIcon.m_41619_() || outputIcon.m_41619_()) {
            return null;
        }

        if (inputIcon.m_41720_() == outputIcon.m_41720_()) {
            return null;
        }

        return new RecursiveIngredientPreview(
                inputIcon.m_41777_(),
                outputIcon.m_41777_(),
                subRecipes.size()
        );
    }

    private void renderRecursiveIconHintInline(
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            List<Component> lines,
            ItemStack inputIcon,
            ItemStack outputIcon
    ) {
        int tooltipWidth = 0;
        for (Component line : lines) {
            tooltipWidth =
                    Math.max(tooltipWidth, f_96547_.m_92852_(line));
        }
        int lineCount = lines.size();
        int tooltipHeight =
                Math.max(12, lineCount * (9 + 2));

        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 12;
        if (tooltipX + tooltipWidth + 16 > f_96543_) {
            tooltipX = mouseX - tooltipWidth - 16;
        }
        if (tooltipY < 4) {
            tooltipY = 4;
        }
        if (tooltipY + tooltipHeight + 6 > f_96544_) {
            tooltipY = f_96544_ - tooltipHeight - 6;
        }

        int rmbLineIndex = -1;
        for (int index = 0; index < lines.size(); index++) {
            if (lines.get(index).getString().startsWith("RMB to Craft:")) {
                rmbLineIndex = index;
                break;
            }
        }

        int rmbLineY =
                tooltipY
                        + 2
                        + Math.max(0, rmbLineIndex) * (9 + 2);
        int leftGroupX = tooltipX + 8;
        int minLeftGroupX = tooltipX + 8;
        int maxLeftGroupX = tooltipX + Math.max(8, tooltipWidth - 50);
        leftGroupX = Math.max(minLeftGroupX, Math.min(leftGroupX, maxLeftGroupX));

        int rowY = rmbLineY + (9 + 2) + 1;
        int minInnerY = tooltipY + 2;
        int maxInnerY = tooltipY + Math.max(2, tooltipHeight - 18);
        rowY = Mth.m_14045_(rowY, minInnerY, maxInnerY);

        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 450.0F);
        guiGraphics.m_280480_(
                inputIcon,
                leftGroupX,
                rowY
        );
        guiGraphics.m_280614_(
                f_96547_,
                Component.m_237113_("->"),
                leftGroupX + 18,
                rowY + 4,
                0xD8DEE9,
                false
        );
        guiGraphics.m_280480_(
                outputIcon,
                leftGroupX + 34,
                rowY
        );
        guiGraphics.m_280168_().m_85849_();
    }

    private record RecursiveIngredientPreview(
            ItemStack inputIcon,
            ItemStack outputIcon,
            int optionCount
    ) {
    }

    private boolean selectRecipeAt(
            double mouseX,
            double mouseY
    ) {
        List<GadCraftingRecipe> displayedRecipes =
                getDisplayedRecipes();
        if (displayedRecipes.isEmpty()) {
            return false;
        }
        for (int rowIndex = 0; rowIndex < 6; rowIndex++) {
            int dataIndex = scrollOffset + rowIndex;
            if (dataIndex >= displayedRecipes.size()) {
                break;
            }

            int rowX =
                    f_97735_ + 8 + 4;
            int rowY =
                    f_97736_
                            + 30
                            + rowIndex * 24;
            if (!isWithin(
                    mouseX,
                    mouseY,
                    rowX,
                    rowY,
                    getListRowWidth(),
                    22
            )) {
                continue;
            }

            closeManualCraftMode(false);
            if (selectedRecipeIndex != dataIndex) {
                closeTagIngredientSelector();
                closeSubRecipeSelector();
                selectedCraftAmount = 1;
                ingredientScrollOffset = 0;
                shouldRevealSelectedRecipe = true;
            }
            selectedRecipeIndex = dataIndex;
            persistSelectedRecipe(
                    displayedRecipes.get(dataIndex)
            );
            refreshTagSelectionButtons();
            refreshFireworkButtons();
            updateFavoriteButton();
            updateCraftButton();
            return true;
        }
        return false;
    }

    private void craftSelectedRecipe() {
        GadCraftingRecipe selectedRecipe =
                getSelectedRecipe();
        if (GadCraftClientState.isActive()) {
            if (canQueueSelectedRecipe(selectedRecipe)) {
                GadNetwork.CHANNEL.sendToServer(
                        new CraftGadRecipePacket(
                                selectedRecipe.m_6423_(),
                                getClampedCraftAmount(selectedRecipe),
                                getLeatherDyeSelectionMap(selectedRecipe),
                                getSelectedShulkerSourceSlot(selectedRecipe),
                                getTagIngredientSelectionPayload(
                                        selectedRecipe
                                ),
                                getSubRecipeSelectionPayload(
                                        selectedRecipe
                                ),
                                getFireworkSelection(selectedRecipe),
                                getRepairSelectionPayload(selectedRecipe)
                        )
                );
                return;
            }
            GadNetwork.CHANNEL.sendToServer(
                    new CancelGadCraftPacket()
            );
            return;
        }

        if (manualCraftingOpen) {
            ManualCraftPreview manualPreview =
                    getManualCraftPreview();
            if (manualPreview.craftable()) {
                GadNetwork.CHANNEL.sendToServer(
                        new ManualCraftGadRecipePacket(
                                getManualGridSize(),
                                getManualGridSelectionPayload()
                        )
                );
            }
            return;
        }

        if (selectedRecipe != null) {
            GadNetwork.CHANNEL.sendToServer(
                    new CraftGadRecipePacket(
                            selectedRecipe.m_6423_(),
                            getClampedCraftAmount(selectedRecipe),
                            getLeatherDyeSelectionMap(selectedRecipe),
                            getSelectedShulkerSourceSlot(
                                    selectedRecipe
                            ),
                            getTagIngredientSelectionPayload(
                                    selectedRecipe
                            ),
                                    getSubRecipeSelectionPayload(
                                            selectedRecipe
                                    ),
                                    getFireworkSelection(
                                            selectedRecipe
                                    ),
                                    getRepairSelectionPayload(
                                            selectedRecipe
                                    )
                    )
            );
        }
    }

    private void ensureValidSelection() {
        List<GadCraftingRecipe> displayedRecipes =
                getDisplayedRecipes();

        if (displayedRecipes.isEmpty()) {
            closeTagIngredientSelector();
            closeSubRecipeSelector();
            selectedRecipeIndex = -1;
            scrollOffset = 0;
            ingredientScrollOffset = 0;
            selectedCraftAmount = 1;
            shouldRevealSelectedRecipe =
                    false;
            syncCraftAmountBox(false);
            return;
        }

        int previousSelectedRecipeIndex =
                selectedRecipeIndex;
        int persistedIndex =
                findDisplayedRecipeIndex(
                        persistedSelectedRecipeId
                );

        if (persistedIndex >= 0) {
            selectedRecipeIndex = persistedIndex;
        } else if (persistedSelectedRecipeId != null) {
            selectedRecipeIndex = -1;
        } else {
            selectedRecipeIndex =
                    Mth.m_14045_(
                            selectedRecipeIndex,
                            0,
                            displayedRecipes.size() - 1
                    );
            if (selectedRecipeIndex < 0) {
                selectedRecipeIndex = 0;
            }

            persistSelectedRecipe(
                    displayedRecipes.get(selectedRecipeIndex)
            );
        }

        if (selectedRecipeIndex
                != previousSelectedRecipeIndex) {
            ingredientScrollOffset = 0;
            shouldRevealSelectedRecipe = true;
            activeTagIngredientIndex = -1;
            activeSubRecipeIngredientIndex = -1;
        }

        scrollOffset =
                Mth.m_14045_(
                        scrollOffset,
                        0,
                        Math.max(
                                0,
                                displayedRecipes.size()
                                        - 6
                        )
                );
        ingredientScrollOffset =
                Mth.m_14045_(
                        ingredientScrollOffset,
                        0,
                        getIngredientMaxScroll(
                                manualCraftingOpen
                                        ? null
                                        : getSelectedRecipe()
                        )
                );

        if (shouldRevealSelectedRecipe
                && selectedRecipeIndex >= 0) {
            ensureSelectedRecipeVisible();
            shouldRevealSelectedRecipe = false;
        }

        GadCraftingRecipe selectedRecipe =
                getSelectedRecipe();
        if (selectedRecipe != null
                && isSingleCraftRecipe(selectedRecipe)) {
            selectedCraftAmount = 1;
        } else {
            int maxCraftAmount =
                    getCraftAmountUpperBound(
                            selectedRecipe
                    );
            selectedCraftAmount =
                    selectedRecipe != null
                            && isDyeSelectionRecipe(
                            selectedRecipe
                    )
                            ? 1
                            : Math.max(
                            1,
                            Math.min(
                                    selectedCraftAmount,
                                    Math.max(
                                            1,
                                            maxCraftAmount
                                    )
                            )
                    );
        }
        syncCraftAmountBox(false);
        refreshTagSelectionButtons();
    }

    private void updateCraftButton() {
        if (craftButton == null) {
            return;
        }

        GadCraftingRecipe selectedRecipe =
                getSelectedRecipe();
        if (GadCraftClientState.isActive()) {
            boolean queueSelection =
                    canQueueSelectedRecipe(
                            selectedRecipe
                    );
            craftButton.m_93666_(
                    queueSelection
                            ? Component.m_237115_(
                            "screen.gad.queue"
                    )
                            : Component.m_237113_("Cancel")
            );
            craftButton.f_93623_ = true;
            if (decreaseCraftAmountButton != null) {
                decreaseCraftAmountButton.f_93624_ =
                        queueSelection;
                decreaseCraftAmountButton.f_93623_ =
                        queueSelection
                                && selectedRecipe
                                != null
                                && !isSingleCraftRecipe(
                                selectedRecipe
                        )
                                && selectedCraftAmount
                                > 1;
            }
            if (increaseCraftAmountButton != null) {
                increaseCraftAmountButton.f_93624_ =
                        queueSelection;
                increaseCraftAmountButton.f_93623_ =
                        queueSelection
                                && selectedRecipe
                                != null
                                && !isSingleCraftRecipe(
                                selectedRecipe
                        );
            }
            if (craftAmountBox != null) {
                craftAmountBox.f_93624_ =
                        queueSelection;
                craftAmountBox.m_94186_(
                        queueSelection
                                && selectedRecipe
                                != null
                                && !isSingleCraftRecipe(
                                selectedRecipe
                        )
                );
            }
            refreshTagSelectionButtons();
            return;
        }

        if (manualCraftingOpen) {
            ManualCraftPreview manualPreview =
                    getManualCraftPreview();
            craftButton.m_93666_(
                    Component.m_237115_(
                            "screen.gad.manual_craft"
                    )
            );
            craftButton.f_93623_ =
                    manualPreview.craftable();
            if (decreaseCraftAmountButton != null) {
                decreaseCraftAmountButton.f_93624_ =
                        false;
                decreaseCraftAmountButton.f_93623_ =
                        false;
            }
            if (increaseCraftAmountButton != null) {
                increaseCraftAmountButton.f_93624_ =
                        false;
                increaseCraftAmountButton.f_93623_ =
                        false;
            }
            if (craftAmountBox != null) {
                craftAmountBox.f_93624_ =
                        false;
                craftAmountBox.m_94186_(
                        false
                );
            }
            refreshTagSelectionButtons();
            return;
        }

        boolean tagSelectorOpen =
                isTagIngredientSelectorOpen(
                        selectedRecipe
                );
        boolean activeTagSelectionComplete =
                selectedRecipe != null
                        && tagSelectorOpen
                        && getSelectedTagIngredientCount(
                        selectedRecipe,
                        activeTagIngredientIndex
                ) >= selectedRecipe
                        .countedIngredients()
                        .get(
                                activeTagIngredientIndex
                        )
                        .count();

        int maxCraftableAmount =
                getEffectiveMaxCraftable(
                        selectedRecipe
                );
        int requestedCraftAmount =
                getRequestedCraftAmount();
        boolean leatherSelectionReady =
                selectedRecipe != null
                        && isDyeSelectionRecipe(
                        selectedRecipe
                )
                        && hasSelectedLeatherDyes(
                        selectedRecipe
                )
                        && (
                        selectedRecipe
                                .isLeatherDyeRecipe()
                                ? selectedRecipe
                                .hasLeatherArmorSource(
                                        f_97732_
                                                .getInventory()
                                )
                                : hasCraftableShulkerSelection(
                                selectedRecipe
                        )
                );
        boolean potSelectionReady =
                selectedRecipe != null
                        && selectedRecipe
                        .isDecoratedPotRecipe()
                        && hasCraftableDecoratedPotSelection(
                        selectedRecipe
                );
        boolean fireworkSelectionReady =
                selectedRecipe != null
                        && selectedRecipe
                        .isFireworkRecipe()
                        && hasCraftableFireworkSelection(
                        selectedRecipe
                );
        boolean repairSelectionReady =
                selectedRecipe != null
                        && selectedRecipe.isRepairItemRecipe()
                        && hasCraftableRepairSelection(selectedRecipe);
        boolean manualTagSelectionReady =
                selectedRecipe != null
                        && hasManualTagSelections(
                        selectedRecipe
                )
                        && maxCraftableAmount > 0
                        && requestedCraftAmount >= 1
                        && requestedCraftAmount
                        <= maxCraftableAmount;
        boolean queueSelection =
                !GadCraftClientState
                        .queuedCrafts()
                        .isEmpty();
        boolean canQueueGenericRecipe =
                selectedRecipe != null
                        && !isDyeSelectionRecipe(
                        selectedRecipe
                )
                        && !selectedRecipe
                        .isDecoratedPotRecipe()
                        && !selectedRecipe
                        .isFireworkRecipe()
                        && !selectedRecipe.isRepairItemRecipe()
                        && !hasManualTagSelections(
                        selectedRecipe
                )
                        && requestedCraftAmount >= 1;
        craftButton.m_93666_(
                Component.m_237115_(
                        queueSelection
                                ? "screen.gad.queue"
                                : "screen.gad.craft"
                )
        );
        craftButton.f_93623_ =
                !tagSelectorOpen
                        && selectedRecipe != null
                        && (
                        (
                                isDyeSelectionRecipe(
                                        selectedRecipe
                                )
                                        && leatherSelectionReady
                        )
                                || (
                                selectedRecipe
                                        .isDecoratedPotRecipe()
                                        && potSelectionReady
                        )
                                || (
                                selectedRecipe
                                        .isFireworkRecipe()
                                        && fireworkSelectionReady
                        )
                                || (
                                        selectedRecipe.isRepairItemRecipe()
                                                && repairSelectionReady
                                )
                                || (
                                hasManualTagSelections(
                                        selectedRecipe
                                )
                                        && manualTagSelectionReady
                        )
                                || (
                                !isDyeSelectionRecipe(
                                        selectedRecipe
                                )
                                        && !selectedRecipe
                                        .isDecoratedPotRecipe()
                                        && !selectedRecipe
                                        .isFireworkRecipe()
                                        && !selectedRecipe.isRepairItemRecipe()
                                        && !hasManualTagSelections(
                                selectedRecipe
                        )
                                        && (
                                        (
                                                maxCraftableAmount > 0
                                                        && requestedCraftAmount >= 1
                                                        && requestedCraftAmount
                                                        <= maxCraftableAmount
                                        )
                                                || (
                                                queueSelection
                                                        && canQueueGenericRecipe
                                        )
                                )
                        )
                );
        if (decreaseCraftAmountButton != null) {
            decreaseCraftAmountButton.f_93624_ =
                    true;
            decreaseCraftAmountButton.f_93623_ =
                    selectedRecipe != null
                            && !isSingleCraftRecipe(
                            selectedRecipe
                    )
                            && maxCraftableAmount > 0
                            && (
                            !tagSelectorOpen
                                    || activeTagSelectionComplete
                    );
        }
        if (increaseCraftAmountButton != null) {
            increaseCraftAmountButton.f_93624_ =
                    true;
            increaseCraftAmountButton.f_93623_ =
                    selectedRecipe != null
                            && !isSingleCraftRecipe(
                            selectedRecipe
                    )
                            && maxCraftableAmount > 0
                            && (
                            !tagSelectorOpen
                                    || activeTagSelectionComplete
                    );
        }
        if (craftAmountBox != null) {
            craftAmountBox.f_93624_ =
                    true;
            craftAmountBox.m_94186_(
                    (
                            selectedRecipe == null
                                    || (
                                    !isSingleCraftRecipe(
                                            selectedRecipe
                                    )
                                            && (
                                            !hasManualTagSelections(
                                                    selectedRecipe
                                            )
                                                    || maxCraftableAmount > 0
                                    )
                                            && (
                                            !tagSelectorOpen
                                                    || activeTagSelectionComplete
                                    )
                            )
                    )
            );
        }
        refreshTagSelectionButtons();
    }

    private boolean canQueueSelectedRecipe(
            GadCraftingRecipe selectedRecipe
    ) {
        if (!GadConfig.enableTimedCrafting()
                || manualCraftingOpen
                || selectedRecipe == null) {
            return false;
        }

        ResourceLocation activeRecipeId =
                GadCraftClientState.activeRecipeId();
        return activeRecipeId == null
                || !activeRecipeId.equals(
                selectedRecipe.m_6423_()
        );
    }

    private void renderCraftTimerProgressBar(
            GuiGraphics graphics
    ) {
        if (craftButton == null
                || !GadCraftClientState.isActive()) {
            return;
        }

        GadCraftingRecipe selectedRecipe =
                getSelectedRecipe();
        if (selectedRecipe == null
                || canQueueSelectedRecipe(
                selectedRecipe
        )) {
            return;
        }

        int progressBarX = craftButton.m_252754_();
        int progressBarY = craftButton.m_252907_();
        int progressBarWidth = craftButton.m_5711_();
        int progressBarHeight = craftButton.m_93694_();

        float progress =
                GadCraftClientState.progress();
        int progressWidth =
                Math.round(
                        progress * progressBarWidth
                );

        graphics.m_280509_(
                progressBarX,
                progressBarY,
                progressBarX + progressWidth,
                progressBarY + progressBarHeight,
                0x8000CC44
        );

        graphics.m_280509_(
                progressBarX,
                progressBarY,
                progressBarX + progressBarWidth,
                progressBarY + 1,
                0xAA00FF66
        );
        graphics.m_280509_(
                progressBarX,
                progressBarY + progressBarHeight - 1,
                progressBarX + progressBarWidth,
                progressBarY + progressBarHeight,
                0xAA00FF66
        );
    }

    private void updateFavoriteButton() {
        if (favoriteButton == null) {
            return;
        }

        if (manualCraftingOpen) {
            favoriteButton.f_93624_ = false;
            favoriteButton.f_93623_ = false;
            return;
        }

        GadCraftingRecipe selectedRecipe =
                getSelectedRecipe();
        favoriteButton.f_93624_ = true;
        favoriteButton.f_93623_ =
                selectedRecipe != null;
        favoriteButton.m_93666_(
                Component.m_237113_(
                        isFavorite(selectedRecipe)
                                ? "\u2605"
                                : "\u2606"
                )
        );
    }

    private GadCraftingRecipe getSelectedRecipe() {
        List<GadCraftingRecipe> displayedRecipes =
                getDisplayedRecipes();
        if (selectedRecipeIndex < 0
                || selectedRecipeIndex
                >= displayedRecipes.size()) {
            return null;
        }
        return displayedRecipes.get(
                selectedRecipeIndex
        );
    }

    private List<GadCraftingRecipe>
    getDisplayedRecipes() {
        if (displayedRecipesDirty) {
            rebuildDisplayedRecipes();
        }
        return displayedRecipes;
    }

    private void onSearchChanged() {
        markDisplayedRecipesDirty();
        scrollOffset = 0;
        ensureValidSelection();
        updateCraftButton();
    }

    private void onCraftAmountChanged(String value) {
        if (craftAmountBox == null) {
            return;
        }
        if (editingCraftAmount) {
            updateCraftButton();
            return;
        }
        commitCraftAmountInput();
    }

    private void toggleCraftableOnly() {
        showCraftableOnly = !showCraftableOnly;
        craftableOnlyButton.m_93666_(
                craftableOnlyLabel()
        );
        markDisplayedRecipesDirty();
        scrollOffset = 0;
        ensureValidSelection();
        updateCraftButton();
    }

    private Component craftableOnlyLabel() {
        return Component.m_237115_(
                showCraftableOnly
                        ? "screen.gad.only_craftable_on"
                        : "screen.gad.only_craftable_off"
        );
    }

    public boolean isSearchFocused() {
        return searchBox != null
                && searchBox.m_93696_();
    }

    public boolean isCraftAmountFocused() {
        return craftAmountBox != null
                && craftAmountBox.m_93696_();
    }

    private void applyPendingLookup(
            GadClient.PendingLookup pendingLookup
    ) {
        if (pendingLookup == null
                || pendingLookup.stack().m_41619_()) {
            clearContextualLookup();
            return;
        }

        closeManualCraftMode(false);
        contextualLookupStack = pendingLookup
                .stack()
                .m_41777_();
        contextualLookupStack.m_41764_(1);
        contextualLookupMode =
                pendingLookup.mode()
                        == GadClient.LookupMode.USES
                        ? ContextualLookupMode
                        .USES
                        : ContextualLookupMode
                        .RECIPES;
        selectedCategory =
                RecipeCategory.ALL;
        scrollOffset = 0;
        selectedRecipeIndex = -1;
        ingredientScrollOffset = 0;
        shouldRevealSelectedRecipe =
                false;
        markDisplayedRecipesDirty();
    }
}
