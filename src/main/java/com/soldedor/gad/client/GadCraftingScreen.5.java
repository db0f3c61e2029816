package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import com.soldedor.gad.util.CraftingTableAccess;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
	private static RecipeCategory persistedCategory = RecipeCategory.ALL;
	private static boolean persistedShowCraftableOnly;
	private static String persistedSearchText = "";
	private static int persistedScrollOffset;
	private static ResourceLocation persistedSelectedRecipeId;
	private static int persistedCraftAmount = 1;
	private static final Set<ResourceLocation> persistedFavoriteRecipeIds = new HashSet<>();
	private Button manualCraftButton;
	private EditBox searchBox;
	private final List<Button> categoryButtons = new ArrayList<>();
	private final List<RecipeCategory> buttonCategories = new ArrayList<>();
	private final List<Button> lookupButtons = new ArrayList<>();
	private final List<ContextualLookupMode> lookupButtonModes = new ArrayList<>();
	private final List<GadCraftingRecipe> displayedRecipes = new ArrayList<>();
	private final Map<ResourceLocation, Boolean> craftableStates = new HashMap<>();
	private final Map<ResourceLocation, Integer> maxCraftableStates = new HashMap<>();
	private final Map<ResourceLocation, GadCraftingMenu.CraftCheckResult> craftCheckStates = new HashMap<>();
	private int scrollOffset;
	private int ingredientScrollOffset;
	private int screenStateHash = Integer.MIN_VALUE;
	private boolean displayedRecipesDirty = true;
	private boolean showCraftableOnly;
	private int selectedCraftAmount = 1;
	private RecipeCategory selectedCategory = RecipeCategory.ALL;
	private ItemStack contextualLookupStack = ItemStack.f_41583_;
	private ContextualLookupMode contextualLookupMode = ContextualLookupMode.NONE;
	private boolean manualCraftingOpen;
	private int activeManualGridCell;
	private final int[] manualGridSourceSlots = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};

	private void initCategoryButtons() {
		categoryButtons.clear();
		buttonCategories.clear();
		for (int i = 0; i < RecipeCategory.values().length; i++) {
			final RecipeCategory category = RecipeCategory.values()[i];
			Button button = Button.m_253074_(Component.m_237119_(), ignored -> selectCategory(category))
					.m_252987_(this.f_97735_ - 30 + getCategoryButtonXOffset(), this.f_97736_ + getCategoryPanelY() + 4 + i * 20, 18, 18)
					.m_253136_();
			categoryButtons.add(this.m_142416_(button));
			buttonCategories.add(category);
		}
		refreshCategoryButtons();
	}

	private void initLookupButtons() {
		lookupButtons.clear();
		lookupButtonModes.clear();
		for (ContextualLookupMode mode : ContextualLookupMode.buttonModes()) {
			Button button = Button.m_253074_(Component.m_237119_(), ignored -> selectContextualLookupMode(mode))
					.m_252987_(this.f_97735_ + 406 + getCategoryButtonXOffset(), this.f_97736_ + getLookupPanelY() + 4 + lookupButtons.size() * 20, 18, 18)
					.m_253136_();
			lookupButtons.add(this.m_142416_(button));
			lookupButtonModes.add(mode);
		}
		refreshLookupButtons();
	}

	private void initManualCraftButton() {
		Button button = Button.m_253074_(Component.m_237119_(), ignored -> toggleManualCraftMode())
				.m_252987_(this.f_97735_ + 406 + getCategoryButtonXOffset(), this.f_97736_ + 24 + 4, 18, 18)
				.m_253136_();
		this.manualCraftButton = this.m_142416_(button);
		refreshManualCraftButton();
	}

	private int getCategoryPanelHeight() {
		return 8 + RecipeCategory.values().length * 18 + Math.max(0, RecipeCategory.values().length - 1) * 2;
	}

	private int getCategoryPanelY() {
		return (this.f_97727_ - getCategoryPanelHeight()) / 2;
	}

	private int getCategoryButtonXOffset() { return 5; }

	private int getLookupPanelHeight() {
		return 8 + ContextualLookupMode.buttonModes().size() * 18 + Math.max(0, ContextualLookupMode.buttonModes().size() - 1) * 2;
	}

	private int getLookupPanelY() {
		return (this.f_97727_ - getLookupPanelHeight()) / 2;
	}

	private void selectCategory(RecipeCategory category) {
		if (hasContextualLookup()) {
			clearContextualLookup();
		}
		closeManualCraftMode(false);
		selectedCategory = category;
		markDisplayedRecipesDirty();
		scrollOffset = 0;
		ensureValidSelection();
		updateCraftButton();
		refreshCategoryButtons();
		refreshLookupButtons();
	}

	private void refreshCategoryButtons() {
		for (int i = 0; i < categoryButtons.size(); i++) {
			Button button = categoryButtons.get(i);
			RecipeCategory category = buttonCategories.get(i);
			button.f_93623_ = category != selectedCategory;
		}
	}

	private void selectContextualLookupMode(ContextualLookupMode mode) {
		if (!hasContextualLookup() || contextualLookupMode == mode) {
			return;
		}

		closeManualCraftMode(false);
		contextualLookupMode = mode;
		markDisplayedRecipesDirty();
		scrollOffset = 0;
		ensureValidSelection();
		updateCraftButton();
		refreshLookupButtons();
	}

	private void refreshLookupButtons() {
		boolean enabled = hasContextualLookup();
		for (int i = 0; i < lookupButtons.size(); i++) {
			Button button = lookupButtons.get(i);
			ContextualLookupMode mode = lookupButtonModes.get(i);
			button.f_93624_ = enabled;
			button.f_93623_ = enabled && mode != contextualLookupMode;
		}
	}

	private void refreshManualCraftButton() {
		if (manualCraftButton == null) {
			return;
		}
		boolean enabled = GadConfig.enableManualCraft();
		manualCraftButton.f_93624_ = enabled;
		manualCraftButton.f_93623_ = enabled;
		if (!enabled && manualCraftingOpen) {
			closeManualCraftMode(false);
		}
	}

	private boolean hasContextualLookup() {
		return contextualLookupMode != ContextualLookupMode.NONE && !contextualLookupStack.m_41619_();
	}

	private void clearContextualLookup() {
		contextualLookupStack = ItemStack.f_41583_;
		contextualLookupMode = ContextualLookupMode.NONE;
		refreshLookupButtons();
	}

	private void toggleManualCraftMode() {
		if (!GadConfig.enableManualCraft()) {
			return;
		}
		if (manualCraftingOpen) {
			closeManualCraftMode(true);
			return;
		}
		clearContextualLookup();

		manualCraftingOpen = true;
		activeManualGridCell = findFirstEditableManualGridCell();
		ingredientScrollOffset = 0;
		sanitizeManualCraftSelections();
		refreshTagSelectionButtons();
		refreshFireworkButtons();
		updateFavoriteButton();
		updateCraftButton();
		refreshManualCraftButton();
	}

	private void closeManualCraftMode(boolean updateCraftButton) {
		manualCraftingOpen = false;
		activeManualGridCell = -1;
		ingredientScrollOffset = 0;
		if (updateCraftButton) {
			refreshTagSelectionButtons();
			refreshFireworkButtons();
			updateFavoriteButton();
			GadCraftingScreen.this.updateCraftButton();
		}
		refreshManualCraftButton();
	}

	private int getManualGridSize() {
		return hasAccessibleCraftingTable() ? 3 : 2;
	}

	private int getManualActiveCellCount() {
		int gridSize = getManualGridSize();
		return gridSize * gridSize;
	}

	private int findFirstEditableManualGridCell() {
		for (int i = 0; i < getManualActiveCellCount(); i++) {
			if (manualGridSourceSlots[i] < 0) {
				return i;
			}
		}
		return getManualActiveCellCount() > 0 ? 0 : -1;
	}

	private void sanitizeManualCraftSelections() {
		int activeCells = getManualActiveCellCount();
		Map<Integer, Integer> slotUsage = new HashMap<>();
		for (int i = 0; i < manualGridSourceSlots.length; i++) {
			int slotIndex = manualGridSourceSlots[i];
			if (i >= activeCells || slotIndex < 0 || slotIndex >= InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory())) {
				manualGridSourceSlots[i] = -1;
				continue;
			}
			ItemStack stack = this.f_97732_.getInventory().m_8020_(slotIndex);
			int usage = slotUsage.getOrDefault(slotIndex, 0) + 1;
			if (stack.m_41619_() || usage > stack.m_41613_()) {
				manualGridSourceSlots[i] = -1;
			} else {
				slotUsage.put(slotIndex, usage);
			}
		}
		if (activeManualGridCell >= activeCells) {
			activeManualGridCell = findFirstEditableManualGridCell();
		}
	}

	private int countAvailableItems(GadCraftingRecipe recipe, int ingredientIndex, CountedIngredient ingredient) {
		if (recipe != null) {
			if (recipe.isTippedArrowRecipe() && ingredientIndex == 1) {
				return recipe.getTippedArrowPotionSource(this.f_97732_.getInventory()).m_41613_();
			}
			if (recipe.isSuspiciousStewRecipe() && ingredientIndex == 3) {
				return recipe.getSuspiciousFlowerSource(this.f_97732_.getInventory()).m_41613_();
			}
			if (recipe.isLeatherDyeRecipe() && ingredientIndex == 0) {
				return recipe.getLeatherArmorSource(this.f_97732_.getInventory()).m_41613_();
			}
			if (recipe.isShulkerBoxDyeRecipe() && ingredientIndex == 0) {
				return recipe.getShulkerBoxSource(this.f_97732_.getInventory()).m_41613_();
			}
			if (recipe.isShieldDecorationRecipe()) {
				if (ingredientIndex == 0) {
					return recipe.getShieldDecorationShieldSource(this.f_97732_.getInventory()).m_41613_();
				}
				if (ingredientIndex == 1) {
					return recipe.getShieldDecorationBannerSource(this.f_97732_.getInventory()).m_41613_();
				}
			}
			if (recipe.isBannerDuplicationRecipe()) {
				if (ingredientIndex == 0) {
					return recipe.getBannerDuplicationSource(this.f_97732_.getInventory()).m_41613_();
				}
				if (ingredientIndex == 1) {
					return recipe.getAvailableBlankBannerCount(this.f_97732_.getInventory());
				}
			}
			if (recipe.isMapCloningRecipe()) {
				if (ingredientIndex == 0) {
					return recipe.getMapSource(this.f_97732_.getInventory()).m_41613_();
				}
				if (ingredientIndex == 1) {
					return countInventoryItem(this.f_97732_.getInventory(), Items.f_42676_);
				}
			}
			if (recipe.isMapExtendingRecipe()) {
				if (ingredientIndex == 0) {
					return recipe.getMapSource(this.f_97732_.getInventory()).m_41613_();
				}
				if (ingredientIndex == 1) {
					return countInventoryItem(this.f_97732_.getInventory(), Items.f_42516_);
				}
			}
			if (recipe.isBookCloningRecipe()) {
				if (ingredientIndex == 0) {
					return recipe.getBookCloningSource(this.f_97732_.getInventory()).m_41613_();
				}
				if (ingredientIndex == 1) {
					return countInventoryItem(this.f_97732_.getInventory(), Items.f_42614_);
				}
			}
			if (recipe.isRepairItemRecipe()) {
				if (ingredientIndex == 0) return recipe.getRepairFirstSource(this.f_97732_.getInventory()).m_41613_();
				if (ingredientIndex == 1) return recipe.getRepairSecondSource(this.f_97732_.getInventory()).m_41613_();
			}
		}
		int total = 0;
		for (int slot = 0; slot < 36; slot++) {
			ItemStack stack = this.f_97732_.getInventory().m_8020_(slot);
			if (ingredient.ingredient().test(stack)) {
				total += stack.m_41613_();
			}
		}
		return total;
	}

	private void refreshInventoryDrivenState() {
		int currentHash = computeScreenStateHash();
		if (currentHash == screenStateHash) {
			return;
		}
		screenStateHash = currentHash;
		rebuildInventoryDrivenStates();
		if (showCraftableOnly || hasContextualLookup()) {
			markDisplayedRecipesDirty();
		}
	}

	private int computeScreenStateHash() {
		int hash = 1;
		for (int slot = 0; slot < 36; slot++) {
			ItemStack stack = this.f_97732_.getInventory().m_8020_(slot);
			hash = 31 * hash + Item.m_41393_(stack.m_41720_());
			hash = 31 * hash + stack.m_41613_();
			hash = 31 * hash + (stack.m_41782_() ? stack.m_41783_().hashCode() : 0);
		}
		hash = 31 * hash + (GadConfig.requireCraftingTableForLargeRecipes() ? 1 : 0);
		hash = 31 * hash + (GadConfig.requireCraftingTableLineOfSight() ? 1 : 0);
		hash = 31 * hash + Double.hashCode(GadConfig.craftingTableSearchRange());
		hash = 31 * hash + ((this.f_96541_ != null && this.f_96541_.f_91074_ != null && hasAccessibleCraftingTable()) ? 1 : 0);
		return hash;
	}

	private void rebuildInventoryDrivenStates() {
		craftableStates.clear();
		maxCraftableStates.clear();
		craftCheckStates.clear();
		for (GadCraftingRecipe recipe : this.f_97732_.getRecipes()) {
			GadCraftingMenu.CraftCheckResult craftCheck = this.f_97732_.getCraftCheck(recipe);
			int maxCraftable = this.f_97732_.getMaxCraftable(recipe);
			craftCheckStates.put(recipe.m_6423_(), craftCheck);
			maxCraftableStates.put(recipe.m_6423_(), maxCraftable);
			craftableStates.put(recipe.m_6423_(), maxCraftable > 0);
		}
	}

	private boolean isRecipeCraftable(GadCraftingRecipe recipe) {
		if (recipe != null && GadCraftClientState.isActive() && recipe.m_6423_().equals(GadCraftClientState.activeRecipeId())) {
			return true;
		}
		if (recipe != null && recipe.isDecoratedPotRecipe()) {
			return hasCraftableDecoratedPotSelection(recipe);
		}
		if (recipe != null && recipe.isFireworkRecipe()) {
			return hasCraftableFireworkSelection(recipe);
		}
		if (recipe != null && recipe.isShulkerBoxDyeRecipe()) {
			return hasCraftableShulkerSelection(recipe);
		}
		if (recipe != null && recipe.isRepairItemRecipe()) {
			return hasCraftableRepairSelection(recipe);
		}
		return craftableStates.getOrDefault(recipe.m_6423_(), false);
	}

	private boolean isFavorite(GadCraftingRecipe recipe) {
		return recipe != null && persistedFavoriteRecipeIds.contains(recipe.m_6423_());
	}

	private GadCraftingMenu.CraftCheckResult getCraftCheck(GadCraftingRecipe recipe) {
		if (recipe == null) {
			return GadCraftingMenu.CraftCheckResult.INVALID_RECIPE;
		}
		return craftCheckStates.getOrDefault(recipe.m_6423_(), GadCraftingMenu.CraftCheckResult.INVALID_RECIPE);
	}

	private int getMaxCraftable(GadCraftingRecipe recipe) {
		if (recipe == null) {
			return 0;
		}
		return maxCraftableStates.getOrDefault(recipe.m_6423_(), 0);
	}

	private boolean hasAccessibleCraftingTable() {
		return this.f_96541_ != null && this.f_96541_.f_91074_ != null && CraftingTableAccess.hasAccessibleCraftingTable(this.f_96541_.f_91074_);
	}

	private void rebuildDisplayedRecipes() {
		displayedRecipes.clear();
		String filter = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase();

		for (GadCraftingRecipe recipe : this.f_97732_.getRecipes()) {
			ItemStack result = getDisplayResult(recipe);
			if (!matchesContextualLookup(recipe, result)) {
				continue;
			}
			if (selectedCategory == RecipeCategory.FAVORITES ? !isFavorite(recipe) : !selectedCategory.matches(result)) {
				continue;
			}
			if (showCraftableOnly && !isRecipeCraftable(recipe)) {
				continue;
			}
			if (!filter.isEmpty()) {
				String displayName = getRecipeDisplayName(recipe, result).getString().toLowerCase();
				if (!displayName.contains(filter)) {
					continue;
				}
			}
			displayedRecipes.add(recipe);
		}
		displayedRecipesDirty = false;
	}

	private boolean matchesContextualLookup(GadCraftingRecipe recipe, ItemStack result) {
		if (!hasContextualLookup()) {
			return true;
		}

		return switch (contextualLookupMode) {
			case NONE -> true;
			case USES -> isContextualIngredientMatch(recipe);
			case RECIPES -> isContextualResultMatch(result);
		};
	}

	private boolean isContextualIngredientMatch(GadCraftingRecipe recipe) {
		if (matchesContextualTaggedSource(recipe)) {
			return true;
		}
		ItemStack lookupProbe = getContextualLookupMatchStack();
		return recipe.countedIngredients().stream().anyMatch(ingredient -> ingredient.ingredient().test(lookupProbe));
	}

	private boolean matchesContextualTaggedSource(GadCraftingRecipe recipe) {
		if (recipe.isLeatherDyeRecipe() && matchesContextualSnapshot(recipe.getLeatherArmorSnapshot())) {
			return true;
		}
		if (recipe.isShulkerBoxDyeRecipe() && matchesContextualSnapshot(recipe.getShulkerBoxSnapshot())) {
			return true;
		}
		if (recipe.isFireworkStarFadeRecipe() && matchesContextualSnapshot(recipe.getFireworkStarSnapshot())) {
			return true;
		}
		if (recipe.isSuspiciousStewRecipe() && matchesContextualSnapshot(recipe.getSuspiciousFlowerSnapshot())) {
			return true;
		}
		if (recipe.isTippedArrowRecipe() && matchesContextualSnapshot(recipe.getTippedArrowPotionSnapshot())) {
			return true;
		}
		if (recipe.isShieldDecorationRecipe()
				&& (matchesContextualSnapshot(recipe.getShieldDecorationShieldSnapshot())
				|| matchesContextualSnapshot(recipe.getShieldDecorationBannerSnapshot()))) {
			return true;
		}
		if (recipe.isBannerDuplicationRecipe() && matchesContextualSnapshot(recipe.getBannerDuplicationSourceSnapshot())) {
			return true;
		}
		if ((recipe.isMapCloningRecipe() || recipe.isMapExtendingRecipe()) && matchesContextualSnapshot(recipe.getMapSourceSnapshot())) {
			return true;
		}
		if (recipe.isBookCloningRecipe() && matchesContextualSnapshot(recipe.getBookCloningSourceSnapshot())) {
			return true;
		}
		if (recipe.isRepairItemRecipe()) {
			return matchesContextualSnapshot(recipe.getRepairFirstSourceSnapshot())
					|| matchesContextualSnapshot(recipe.getRepairSecondSourceSnapshot());
		}
		return false;
	}

	private boolean matchesContextualSnapshot(ItemStack snapshot) {
		ItemStack lookupProbe = getContextualLookupMatchStack();
		if (snapshot.m_41619_() || !snapshot.m_150930_(lookupProbe.m_41720_())) {
			return false;
		}
		if (lookupProbe.m_41763_()) {
			return true;
		}
		if (snapshot.m_41782_()) {
			return ItemStack.m_150942_(snapshot, lookupProbe);
		}
		return true;
	}

	private boolean isContextualResultMatch(ItemStack result) {
		ItemStack lookupProbe = getContextualLookupMatchStack();
		if (result.m_41619_() || !result.m_150930_(lookupProbe.m_41720_())) {
			return false;
		}
		if (lookupProbe.m_41763_()) {
			return true;
		}
		if (result.m_41782_() && lookupProbe.m_41782_()) {
			return ItemStack.m_150942_(result, lookupProbe);
		}
		return true;
	}

	private ItemStack getContextualLookupMatchStack() {
		if (contextualLookupStack.m_41619_()) {
			return ItemStack.f_41583_;
		}
		if (!contextualLookupStack.m_41763_()) {
			return contextualLookupStack;
		}

		// Damageable lookup items are matched on a fresh stack of the same item,
		// so their damage and tag data play no part.
		return new ItemStack(contextualLookupStack.m_41720_());
	}

	private Component getEmptyRecipeListText() {
		if (!hasContextualLookup()) {
			return Component.m_237115_("screen.gad.empty");
		}

		return Component.m_237115_(contextualLookupMode.emptyTranslationKey);
	}

	private void markDisplayedRecipesDirty() {
		displayedRecipesDirty = true;
	}

	private void persistUiState() {
		persistedCategory = selectedCategory;
		persistedShowCraftableOnly = showCraftableOnly;
		persistedSearchText = searchBox == null ? "" : searchBox.m_94155_();
		persistedScrollOffset = scrollOffset;
		normalizeCraftAmountBox();
		persistedCraftAmount = selectedCraftAmount;
		persistSelectedRecipe(getSelectedRecipe());
		saveFavoritesToDisk();
	}

	private void persistSelectedRecipe(GadCraftingRecipe recipe) {
		persistedSelectedRecipeId = recipe == null ? null : recipe.m_6423_();
	}

}
