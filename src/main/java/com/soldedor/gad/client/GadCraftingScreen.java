package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {

    private static final class FireworkRecipeState {
        private final LinkedHashMap<ResourceLocation, Integer> primaryDyes = new LinkedHashMap<>();
        private final LinkedHashMap<ResourceLocation, Integer> fadeDyes = new LinkedHashMap<>();
        private final LinkedHashMap<Integer, Integer> starSelections = new LinkedHashMap<>();
        private int flight = 1;
        private int shape = 0;
        private boolean trail;
        private boolean flicker;
    }

    private static final int COLLAPSED_TAG_TOOLTIP_COUNT = 4;
    private static RecipeCategory persistedCategory = RecipeCategory.ALL;
    private static boolean persistedShowCraftableOnly;
    private static String persistedSearchText = "";
    private static int persistedScrollOffset;
    private static ResourceLocation persistedSelectedRecipeId;
    private static int persistedCraftAmount = 1;
    private static final Set<ResourceLocation> persistedFavoriteRecipeIds = new HashSet<>();
    private static boolean favoritesLoaded;

    private static final int WINDOW_SHADOW = 0xFF151515;
    private static final int WINDOW_OUTER_DARK = 0xFF7C7C7C;
    private static final int WINDOW_OUTER_LIGHT = 0xFFF2F2F2;
    private static final int WINDOW_INNER_LIGHT = 0xFFDADADA;
    private static final int WINDOW_INNER_DARK = 0xFF2A2A2A;
    private static final int CONTENT_BACKGROUND = 0xFF404040;
    private static final int PANEL_FILL = 0xFF9A9A9A;
    private static final int PANEL_LIGHT = 0xFFECECEC;
    private static final int PANEL_DARK = 0xFF1E1E1E;
    private static final int PANEL_INSET = 0xFF4B4B4B;

    private static final int CATEGORY_X = -30;
    private static final int LOOKUP_PANEL_X = 406;
    private static final int MANUAL_BUTTON_PANEL_Y = 24;
    private static final int CATEGORY_PANEL_WIDTH = 28;
    private static final int QUEUE_PANEL_X = 408;
    private static final int CATEGORY_BUTTON_SIZE = 18;
    private static final int CATEGORY_GAP = 2;
    private static final int QUEUE_PANEL_BOTTOM_MARGIN = 8;
    private static final int QUEUE_TITLE_SPACING = 4;

    private static final int DETAIL_X = 210;
    private static final int DETAIL_Y = 24;
    private static final int DETAIL_WIDTH = 186;
    private static final int DETAIL_HEIGHT = 204;
    private static final int LIST_X = 8;
    private static final int LIST_Y = 24;
    private static final int LIST_WIDTH = 198;
    private static final int LIST_ROW_HEIGHT = 24;
    private static final int LIST_PANEL_HEIGHT = 204;
    private static final int LIST_FILTER_HEIGHT = 16;
    private static final int LIST_SEARCH_HEIGHT = 16;
    private static final int LIST_SEARCH_Y = 206;
    private static final int LIST_FILTER_Y = 186;
    private static final int LIST_SCROLLBAR_TOP = 30;
    private static final int LIST_ROWS_HEIGHT = 152;
    private static final int LIST_VISIBLE_ROWS = 6;
    private static final int LIST_SCROLLBAR_WIDTH = 8;
    private static final int LIST_SCROLLBAR_PADDING = 4;

    private static final int LIST_ICON_BOX_SIZE = 20;
    private static final int LIST_ROW_CONTENT_HEIGHT = 22;

    private static final int RESULT_BOX_SIZE = 56;
    private static final int INGREDIENT_GRID_COLUMNS = 3;
    private static final int INGREDIENT_GRID_ROWS = 3;
    private static final int INGREDIENT_CELL_HEIGHT = 20;
    private static final int INGREDIENT_CELL_GAP = 4;
    private static final int INGREDIENT_SCROLLBAR_WIDTH = 6;
    private static final int INGREDIENT_SCROLLBAR_GAP = 4;
    private static final int CRAFT_AMOUNT_BUTTON_WIDTH = 20;
    private static final int CRAFT_AMOUNT_LABEL_WIDTH = 34;
    private static final int CRAFT_AMOUNT_CONTROL_GAP = 4;
    private static final int MAX_QUEUE_CRAFT_AMOUNT = 9999;

    private static final int LEATHER_DYE_BUTTON_HEIGHT = 8;
    private static final int LEATHER_DYE_BUTTON_GAP = 2;
    private static final int LEATHER_DYE_BUTTON_WIDTH = 14;
    private static final int TAG_SELECTOR_BUTTON_WIDTH = 40;
    private static final int TAG_SELECTOR_BUTTON_HEIGHT = 14;
    private static final int FIREWORK_CONTROL_HEIGHT = 16;
    private static final int FIREWORK_CONTROL_GAP = 4;

    private static final int MANUAL_GRID_CELL_SIZE = 18;
    private static final int MANUAL_GRID_CELL_GAP = 2;
    private static final int MANUAL_RESULT_X = 326;
    private static final int MANUAL_RESULT_Y = 48;
    private static final int MANUAL_RESULT_SIZE = 26;

    private Button craftButton;
    private Button craftableOnlyButton;
    private Button decreaseCraftAmountButton;
    private Button increaseCraftAmountButton;
    private Button favoriteButton;
    private Button manualCraftButton;
    private Button tagSelectionDoneButton;
    private Button tagSelectionResetButton;
    private Button fireworkShapeButton;
    private Button fireworkTrailButton;
    private Button fireworkFlickerButton;
    private Button fireworkFlightButton;

    private EditBox searchBox;
    private EditBox craftAmountBox;
    private final List<Button> categoryButtons = new ArrayList<>();
    private final List<RecipeCategory> buttonCategories = new ArrayList<>();
    private final List<Button> lookupButtons = new ArrayList<>();
    private final List<ContextualLookupMode> lookupButtonModes = new ArrayList<>();
    private final List<GadCraftingRecipe> displayedRecipes = new ArrayList<>();
    private final Map<ResourceLocation, Boolean> craftableStates = new HashMap<>();
    private final Map<ResourceLocation, Integer> maxCraftableStates = new HashMap<>();
    private final Map<ResourceLocation, GadCraftingMenu.CraftCheckResult> craftCheckStates = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<ResourceLocation, Integer>> leatherDyeSelections = new HashMap<>();
    private final Map<ResourceLocation, Integer> shulkerSourceSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, LinkedHashMap<ResourceLocation, Integer>>> tagIngredientSelections = new HashMap<>();
    private final Map<ResourceLocation, FireworkRecipeState> fireworkSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, Integer>> repairSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, ResourceLocation>> subRecipeSelections = new HashMap<>();
    private int scrollOffset;
    private int ingredientScrollOffset;
    private int selectedRecipeIndex = -1;
    private int screenStateHash = Integer.MIN_VALUE;
    private int activeTagIngredientIndex = -1;
    private int activeSubRecipeIngredientIndex = -1;
    private boolean scrollbarDragging;
    private boolean ingredientScrollbarDragging;
    private boolean displayedRecipesDirty = true;
    private boolean shouldRevealSelectedRecipe;
    private boolean showCraftableOnly;
    private int selectedCraftAmount = 1;
    private boolean editingCraftAmount;
    private RecipeCategory selectedCategory = RecipeCategory.ALL;
    private ItemStack contextualLookupStack = ItemStack.f_41583_;
    private ContextualLookupMode contextualLookupMode = ContextualLookupMode.NONE;
    private boolean manualCraftingOpen;
    private int activeManualGridCell;
    // -1 marks a grid cell with no source inventory slot
    private final int[] manualGridSourceSlots = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};

    public GadCraftingScreen(GadCraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 404;
        this.f_97727_ = 250;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        restorePersistentState();
        GadClient.PendingLookup pendingLookup = GadClient.consumePendingLookup();
        applyPendingLookup(pendingLookup);
        initCategoryButtons();
        initLookupButtons();
        initManualCraftButton();
        GadCraftClientState.ensureSoundPlaying();
        this.craftableOnlyButton = this.m_142416_(Button.m_253074_(craftableOnlyLabel(), button -> toggleCraftableOnly())
                .m_252987_(this.f_97735_ + LIST_X + 6, this.f_97736_ + LIST_FILTER_Y, LIST_WIDTH - 12, LIST_FILTER_HEIGHT)
                .m_253136_());
        this.searchBox = new EditBox(this.f_96547_, this.f_97735_ + LIST_X + 6, this.f_97736_ + LIST_SEARCH_Y, LIST_WIDTH - 18, LIST_SEARCH_HEIGHT, Component.m_237115_("screen.gad.search"));
        this.searchBox.m_94190_(true);
        this.searchBox.m_257771_(Component.m_237115_("screen.gad.search"));
        this.searchBox.m_94144_(persistedSearchText);
        this.searchBox.m_94151_(value -> onSearchChanged());
        this.m_142416_(this.searchBox);
        this.scrollOffset = persistedScrollOffset;
        this.selectedCraftAmount = Math.max(1, persistedCraftAmount);
        refreshInventoryDrivenState();
        rebuildDisplayedRecipes();
        restorePersistedSelection();
        ensureValidSelection();
        int amountX = this.f_97735_ + DETAIL_X + 12;
        int amountY = this.f_97736_ + DETAIL_Y + DETAIL_HEIGHT - 28;
        this.decreaseCraftAmountButton = this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> adjustCraftAmount(-1))
                .m_252987_(amountX, amountY, CRAFT_AMOUNT_BUTTON_WIDTH, 20)
                .m_253136_());
        this.craftAmountBox = new EditBox(this.f_96547_, amountX + CRAFT_AMOUNT_BUTTON_WIDTH + CRAFT_AMOUNT_CONTROL_GAP, amountY, CRAFT_AMOUNT_LABEL_WIDTH, 20, Component.m_237115_("screen.gad.amount"));
        this.craftAmountBox.m_94190_(true);
        this.craftAmountBox.m_94199_(4);
        this.craftAmountBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.craftAmountBox.m_94151_(this::onCraftAmountChanged);
        this.m_142416_(this.craftAmountBox);
        syncCraftAmountBox(true);
        this.increaseCraftAmountButton = this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> adjustCraftAmount(1))
                .m_252987_(amountX + CRAFT_AMOUNT_BUTTON_WIDTH + CRAFT_AMOUNT_CONTROL_GAP + CRAFT_AMOUNT_LABEL_WIDTH + CRAFT_AMOUNT_CONTROL_GAP, amountY, CRAFT_AMOUNT_BUTTON_WIDTH, 20)
                .m_253136_());
        this.favoriteButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> toggleFavoriteSelectedRecipe())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 28, this.f_97736_ + DETAIL_Y + 4, 20, 20)
                .m_253136_());
        this.tagSelectionResetButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Reset"), button -> resetActiveTagIngredientSelection())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 98, getIngredientGridY() - 14, 44, TAG_SELECTOR_BUTTON_HEIGHT)
                .m_253136_());
        this.tagSelectionDoneButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> closeTagIngredientSelector())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 50, getIngredientGridY() - 14, TAG_SELECTOR_BUTTON_WIDTH, TAG_SELECTOR_BUTTON_HEIGHT)
                .m_253136_());
        // Firework controls are positioned later when a firework recipe is shown
        this.fireworkShapeButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Shape"), button -> cycleFireworkShape())
                .m_252987_(0, 0, 58, FIREWORK_CONTROL_HEIGHT)
                .m_253136_());
        this.fireworkTrailButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Trail"), button -> toggleFireworkTrail())
                .m_252987_(0, 0, 52, FIREWORK_CONTROL_HEIGHT)
                .m_253136_());
        this.fireworkFlickerButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Twinkle"), button -> toggleFireworkFlicker())
                .m_252987_(0, 0, 58, FIREWORK_CONTROL_HEIGHT)
                .m_253136_());
        this.fireworkFlightButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Flight 1"), button -> cycleFireworkFlight())
                .m_252987_(0, 0, 66, FIREWORK_CONTROL_HEIGHT)
                .m_253136_());
        refreshTagSelectionButtons();
        refreshFireworkButtons();
        this.craftButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.gad.craft"), button -> craftSelectedRecipe())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 82, this.f_97736_ + DETAIL_Y + DETAIL_HEIGHT - 28, 74, 20)
                .m_253136_());
        updateCraftButton();
    }

    @Override
    public void m_181908_() {
        super.m_181908_();
        refreshInventoryDrivenState();
        ensureValidSelection();
        updateCraftButton();
        updateFavoriteButton();
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        renderWindow(guiGraphics);
        renderPanel(guiGraphics, this.f_97735_ + CATEGORY_X, this.f_97736_ + getCategoryPanelY(), CATEGORY_PANEL_WIDTH, getCategoryPanelHeight(), PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        renderPanel(guiGraphics, this.f_97735_ + LOOKUP_PANEL_X, this.f_97736_ + MANUAL_BUTTON_PANEL_Y, CATEGORY_PANEL_WIDTH, CATEGORY_BUTTON_SIZE + 8, PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        if (hasContextualLookup()) {
            renderPanel(guiGraphics, this.f_97735_ + LOOKUP_PANEL_X, this.f_97736_ + getLookupPanelY(), CATEGORY_PANEL_WIDTH, getLookupPanelHeight(), PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        }
        if (GadConfig.enableTimedCrafting()) {
            renderPanel(guiGraphics, this.f_97735_ + QUEUE_PANEL_X, this.f_97736_ + getQueuePanelY(), CATEGORY_PANEL_WIDTH, getQueuePanelHeight(), PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        }
        renderPanel(guiGraphics, this.f_97735_ + LIST_X, this.f_97736_ + LIST_Y, LIST_WIDTH, LIST_PANEL_HEIGHT, PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        renderPanel(guiGraphics, this.f_97735_ + DETAIL_X, this.f_97736_ + DETAIL_Y, DETAIL_WIDTH, DETAIL_HEIGHT, PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        renderCategoryIcons(guiGraphics);
        renderManualCraftButtonIcon(guiGraphics);
        renderLookupModeIcons(guiGraphics);
        if (GadConfig.enableTimedCrafting()) {
            renderCraftQueue(guiGraphics);
        }
        renderRecipeList(guiGraphics, mouseX, mouseY);
        renderSelectedRecipe(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int titleX = (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2;
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, titleX, 13, 0xF6F1D1, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_(this.manualCraftingOpen ? "screen.gad.manual_craft" : "screen.gad.product"), 218, 30, 0xD8DEE9, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.searchBox != null && isWithin(mouseX, mouseY, this.searchBox.m_252754_(), this.searchBox.m_252907_(), this.searchBox.m_5711_(), this.searchBox.m_93694_())) {
            this.m_7522_(this.searchBox);
            if (this.craftAmountBox != null) {
                this.craftAmountBox.m_93692_(false);
                commitCraftAmountInput();
            }
            this.searchBox.m_93692_(true);
            this.searchBox.m_6375_(mouseX, mouseY, button);
            return true;
        }
        if (this.craftAmountBox != null && isWithin(mouseX, mouseY, this.craftAmountBox.m_252754_(), this.craftAmountBox.m_252907_(), this.craftAmountBox.m_5711_(), this.craftAmountBox.m_93694_())) {
            this.m_7522_(this.craftAmountBox);
            if (this.searchBox != null) {
                this.searchBox.m_93692_(false);
            }
            this.craftAmountBox.m_93692_(true);
            this.editingCraftAmount = true;
            this.craftAmountBox.m_6375_(mouseX, mouseY, button);
            return true;
        }

        if (this.searchBox != null) {
            this.searchBox.m_93692_(false);
        }
        if (this.craftAmountBox != null) {
            this.craftAmountBox.m_93692_(false);
            commitCraftAmountInput();
        }
        if (button == 0 && clickScrollbar(mouseX, mouseY)) {
            this.scrollbarDragging = true;
            return true;
        }
        if (button == 0 && clickIngredientScrollbar(mouseX, mouseY)) {
            this.ingredientScrollbarDragging = true;
            return true;
        }
        if (this.manualCraftingOpen && clickManualCraftGrid(mouseX, mouseY, button)) {
            return true;
        }
        if (this.manualCraftingOpen && button == 0 && clickManualInventoryOption(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && clickLeatherDyeCell(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && clickShulkerBoxOptionCell(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && clickFireworkOptionCell(mouseX, mouseY)) {
            return true;
        }
        if (button == 0 && clickRepairOptionCell(mouseX, mouseY)) {
            return true;
        }
        if ((button == 0 || button == 1) && clickTagIngredientCell(mouseX, mouseY, button)) {
            return true;
        }
        if (GadConfig.enableTimedCrafting() && (button == 0 || button == 1) && clickQueueEntry(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && selectRecipeAt(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.scrollbarDragging = false;
            this.ingredientScrollbarDragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.scrollbarDragging) {
            updateScrollbarFromMouse(mouseY);
            return true;
        }
        if (button == 0 && this.ingredientScrollbarDragging) {
            updateIngredientScrollbarFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        if (scrollIngredientList(mouseX, mouseY, scrollDelta)) {
            return true;
        }
        int maxScroll = Math.max(0, getDisplayedRecipes().size() - LIST_VISIBLE_ROWS);
        if (maxScroll > 0 && isWithin(mouseX, mouseY, this.f_97735_ + LIST_X, this.f_97736_ + LIST_Y, LIST_WIDTH, LIST_PANEL_HEIGHT)) {
            int direction = scrollDelta > 0.0 ? -1 : 1;
            this.scrollOffset = Mth.m_14045_(this.scrollOffset + direction, 0, maxScroll);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollDelta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (isCraftAmountFocused()) {
            if (this.craftAmountBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Enter or keypad Enter commits the amount; Escape falls through to the screen
            if (keyCode == 257 || keyCode == 335) {
                this.craftAmountBox.m_93692_(false);
                commitCraftAmountInput();
                return true;
            }
            return keyCode == 256 ? super.m_7933_(keyCode, scanCode, modifiers) : true;
        }
        if (isSearchFocused()) {
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            return keyCode == 256 ? super.m_7933_(keyCode, scanCode, modifiers) : true;
        }
        if (GadClient.isOpenMenuKey(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (isCraftAmountFocused() && this.craftAmountBox.m_5534_(codePoint, modifiers)) {
            return true;
        }
        if (isSearchFocused() && this.searchBox.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderCraftTimerProgressBar(guiGraphics);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void m_7379_() {
        persistUiState();
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        persistUiState();
        super.m_7861_();
    }

}
