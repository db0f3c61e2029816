/*
 * Client-side crafting browser built on a container screen. It lists the menu's GadCraftingRecipe
 * objects and filters them by category, favourites, craftability, search text and an optional item
 * lookup, then shows a detail panel whose ingredient grid switches between plain ingredients and
 * interactive selectors for dyes, shulker sources, firework parts, repair items and tag members.
 * Craft checks that depend on the inventory are cached per recipe id and rebuilt only when a hash
 * of the crafting slots and table settings changes; the filtered list is rebuilt lazily through a
 * dirty flag. Per-recipe choices live in maps keyed by recipe id and become payloads for
 * CraftGadRecipePacket, ManualCraftGadRecipePacket, CancelGadCraftPacket and
 * UpdateCraftQueuePacket. Static fields carry filter, scroll, amount and selection state to the
 * next instance of the screen, and favourites are kept in a text file; setup must restore that
 * state and build the list before it validates the selection.
 */
package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.network.CancelGadCraftPacket;
import com.soldedor.gad.network.CraftGadRecipePacket;
import com.soldedor.gad.network.GadCraftQueuePacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.ManualCraftGadRecipePacket;
import com.soldedor.gad.network.UpdateCraftQueuePacket;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.FireworkHelper;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import com.soldedor.gad.recipe.RecipeIngredientResolver;
import com.soldedor.gad.util.CraftingTableAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every layout constant below is an offset added to f_97735_ for X or to f_97736_ for Y, so all
 * panels move together with the window. f_97726_ and f_97727_ hold the window size that the
 * constructor sets.
 */
public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {

    /**
     * Firework choices for one recipe id. Star recipes read primaryDyes, shape, trail and flicker;
     * fade recipes read fadeDyes; rocket recipes read starSelections (inventory slot to count) and
     * flight. sanitizeFireworkState empties the maps the recipe does not use, so when a selection
     * is built at most one of the three maps holds entries.
     */
    private static final class FireworkRecipeState {
        /**
         * Insertion-ordered, so dyes keep the order in which they were first chosen when they are
         * handed to FireworkCraftSelection.
         */
        private final LinkedHashMap<ResourceLocation, Integer> primaryDyes = new LinkedHashMap<>();
        private final LinkedHashMap<ResourceLocation, Integer> fadeDyes = new LinkedHashMap<>();
        private final LinkedHashMap<Integer, Integer> starSelections = new LinkedHashMap<>();
        /**
         * Clamped to 1..3 by sanitizeFireworkState and cycled 1, 2, 3, 1 by cycleFireworkFlight.
         * Rocket recipes need this many f_42403_ items, both in the fixed ingredient cells and in
         * hasCraftableFireworkSelection.
         */
        private int flight = 1;
        /**
         * Cycled by cycleFireworkShape and clamped between SHAPE_SMALL_BALL and SHAPE_BURST. Every
         * shape except the switch default adds one extra fixed ingredient to a star recipe.
         */
        private int shape = FireworkHelper.SHAPE_SMALL_BALL;
        private boolean trail;
        private boolean flicker;
    }

    /**
     * Passed to CountedIngredient.tagTooltips, together with the current Screen.m_96638_() result,
     * when the hover text for a tag ingredient is built.
     */
    private static final int COLLAPSED_TAG_TOOLTIP_COUNT = 4;
    /**
     * These static fields outlive a single screen instance. persistUiState writes them from both
     * the m_7379_ and the m_7861_ overrides, and setup reads them back. They live only in memory;
     * favourites are the one part that also goes to a file.
     */
    private static RecipeCategory persistedCategory = RecipeCategory.ALL;
    private static boolean persistedShowCraftableOnly;
    private static String persistedSearchText = "";
    private static int persistedScrollOffset;
    /**
     * Also updated at once on every selection change through persistSelectedRecipe. When this id
     * is non-null but filtered out of the list, ensureValidSelection leaves nothing selected
     * rather than jumping to another row.
     */
    private static ResourceLocation persistedSelectedRecipeId;
    /**
     * Restored with a floor of 1 during setup; ensureValidSelection applies the recipe's real
     * upper bound afterwards.
     */
    private static int persistedCraftAmount = 1;
    /**
     * Shared by all screen instances. loadFavoritesFromDisk fills it from the file once, and
     * saveFavoritesToDisk writes it back in sorted order.
     */
    private static final Set<ResourceLocation> persistedFavoriteRecipeIds = new HashSet<>();
    /**
     * Guards the one-time read in loadFavoritesFromDisk and gates every write in
     * saveFavoritesToDisk.
     */
    private static boolean favoritesLoaded;

    /**
     * ARGB colours for renderWindow's frame, listed from the outermost rectangle to the innermost.
     */
    private static final int WINDOW_SHADOW = 0xFF151515;
    private static final int WINDOW_OUTER_DARK = 0xFF7C7C7C;
    private static final int WINDOW_OUTER_LIGHT = 0xFFF2F2F2;
    private static final int WINDOW_INNER_LIGHT = 0xFFDADADA;
    private static final int WINDOW_INNER_DARK = 0xFF2A2A2A;
    private static final int CONTENT_BACKGROUND = 0xFF404040;
    /**
     * The colours passed to renderPanel: body fill, top-left outline, bottom-right edge and inner
     * fill.
     */
    private static final int PANEL_FILL = 0xFF9A9A9A;
    private static final int PANEL_LIGHT = 0xFFECECEC;
    private static final int PANEL_DARK = 0xFF1E1E1E;
    private static final int PANEL_INSET = 0xFF4B4B4B;

    /**
     * Negative, so the category column is drawn 30 px left of the window's origin, outside the
     * window frame.
     */
    private static final int CATEGORY_X = -30;
    /**
     * X offsets of the right-hand column: the manual-craft button and the lookup panel use 406,
     * the queue panel uses 408.
     */
    private static final int LOOKUP_PANEL_X = 406;
    private static final int MANUAL_BUTTON_PANEL_Y = 24;
    /**
     * Shared width of the side panels. An 18 px button placed with getCategoryButtonXOffset() of 5
     * sits centred, since (28 - 18) / 2 = 5.
     */
    private static final int CATEGORY_PANEL_WIDTH = 28;
    private static final int QUEUE_PANEL_X = 408;
    private static final int CATEGORY_BUTTON_SIZE = 18;
    /**
     * With 18 px buttons this gives the 20 px pitch that is hard-coded in initCategoryButtons,
     * initLookupButtons and getQueueEntryY.
     */
    private static final int CATEGORY_GAP = 2;
    /**
     * Space that getQueuePanelY keeps between the queue panel's bottom and the window's bottom.
     */
    private static final int QUEUE_PANEL_BOTTOM_MARGIN = 8;
    /**
     * Gap between the queue title and the queue panel; the title is drawn 9 + 4 px above the
     * panel's top.
     */
    private static final int QUEUE_TITLE_SPACING = 4;

    /**
     * Detail panel box. The result box, the ingredient grid and the amount row are all placed from
     * these values.
     */
    private static final int DETAIL_X = 210;
    private static final int DETAIL_Y = 24;
    private static final int DETAIL_WIDTH = 186;
    private static final int DETAIL_HEIGHT = 204;
    /**
     * List panel box. Rows start at window top + 30, the same value as LIST_SCROLLBAR_TOP, and six
     * rows of 24 px use 144 of the scrollbar's 152 px.
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 24;
    private static final int LIST_WIDTH = 198;
    private static final int LIST_ROW_HEIGHT = 24;
    private static final int LIST_PANEL_HEIGHT = 204;
    private static final int LIST_FILTER_HEIGHT = 16;
    private static final int LIST_SEARCH_HEIGHT = 16;
    /**
     * The craftable-only button (186..202) and the search box (206..222) sit at the bottom of the
     * list panel, which ends at 24 + 204 = 228.
     */
    private static final int LIST_SEARCH_Y = 206;
    private static final int LIST_FILTER_Y = 186;
    private static final int LIST_SCROLLBAR_TOP = 30;
    private static final int LIST_ROWS_HEIGHT = 152;
    /**
     * Rows on one page. Every maximum list scroll is the displayed count minus this value, floored
     * at 0.
     */
    private static final int LIST_VISIBLE_ROWS = 6;
    private static final int LIST_SCROLLBAR_WIDTH = 8;
    private static final int LIST_SCROLLBAR_PADDING = 4;

    /**
     * A 20 px icon box in a 22 px row leaves 1 px above and below it; the item is drawn 2 px
     * inside the box.
     */
    private static final int LIST_ICON_BOX_SIZE = 20;
    /**
     * Rows hold 22 px of content on a 24 px pitch, and the 1 px separator goes at row top + 22.
     */
    private static final int LIST_ROW_CONTENT_HEIGHT = 22;

    /**
     * The result item is drawn at scale 2, so its 32 px image is centred with a 12 px margin: (56
     * - 32) / 2 = 12.
     */
    private static final int RESULT_BOX_SIZE = 56;
    /**
     * The ingredient grid is always three columns wide; the number of rows shown is 1..3,
     * depending on cell height (see getVisibleIngredientRows).
     */
    private static final int INGREDIENT_GRID_COLUMNS = 3;
    private static final int INGREDIENT_GRID_ROWS = 3;
    /**
     * Height of a plain ingredient cell, and of the item part of every selector cell; selector
     * cells add a 2 px gap and 8 px -/+ strips, for 30 px in all.
     */
    private static final int INGREDIENT_CELL_HEIGHT = 20;
    private static final int INGREDIENT_CELL_GAP = 4;
    private static final int INGREDIENT_SCROLLBAR_WIDTH = 6;
    private static final int INGREDIENT_SCROLLBAR_GAP = 4;
    /**
     * Amount row layout: a 20 px minus button, a 4 px gap, a 34 px text box, a 4 px gap and a 20
     * px plus button, 82 px in total, starting 12 px into the detail panel.
     */
    private static final int CRAFT_AMOUNT_BUTTON_WIDTH = 20;
    private static final int CRAFT_AMOUNT_LABEL_WIDTH = 34;
    private static final int CRAFT_AMOUNT_CONTROL_GAP = 4;
    /**
     * Upper bound for the amount while queueing behind a running craft; it takes the place of the
     * maximum based on the inventory.
     */
    private static final int MAX_QUEUE_CRAFT_AMOUNT = 9999;

    /**
     * Selector strip geometry. Strips start at cell top + 20 + 2 = 22, the buttonYOffset used by
     * every click handler, and end at 30, the selector cell height.
     */
    private static final int LEATHER_DYE_BUTTON_HEIGHT = 8;
    private static final int LEATHER_DYE_BUTTON_GAP = 2;
    private static final int LEATHER_DYE_BUTTON_WIDTH = 14;
    /**
     * Size of the Done button; the Reset button beside it is 44 px wide, and both sit 14 px above
     * the ingredient grid.
     */
    private static final int TAG_SELECTOR_BUTTON_WIDTH = 40;
    private static final int TAG_SELECTOR_BUTTON_HEIGHT = 14;
    /**
     * Firework buttons are 16 px tall; renderSelectedRecipe places them 18 px above the ingredient
     * header.
     */
    private static final int FIREWORK_CONTROL_HEIGHT = 16;
    private static final int FIREWORK_CONTROL_GAP = 4;

    /**
     * Manual grid cells are 18 px on a 20 px pitch, so a 3x3 grid spans 58 px and a 2x2 grid spans
     * 38 px.
     */
    private static final int MANUAL_GRID_CELL_SIZE = 18;
    private static final int MANUAL_GRID_CELL_GAP = 2;
    /**
     * Manual result box. The 16 px item is drawn 5 px inside the 26 px box, which centres it.
     */
    private static final int MANUAL_RESULT_X = 326;
    private static final int MANUAL_RESULT_Y = 48;
    private static final int MANUAL_RESULT_SIZE = 26;

    /**
     * Widgets are created once during setup and stay registered. The refresh and update methods
     * switch their f_93624_ and f_93623_ flags, labels and positions instead of re-creating them.
     */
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
    /**
     * Index-aligned with buttonCategories: entry i of one list belongs to entry i of the other.
     */
    private final List<Button> categoryButtons = new ArrayList<>();
    private final List<RecipeCategory> buttonCategories = new ArrayList<>();
    /**
     * Index-aligned with lookupButtonModes, in the order of ContextualLookupMode.buttonModes().
     */
    private final List<Button> lookupButtons = new ArrayList<>();
    private final List<ContextualLookupMode> lookupButtonModes = new ArrayList<>();
    /**
     * Filtered view of the menu's recipes, kept in menu order. Read it only through
     * getDisplayedRecipes, which rebuilds it when displayedRecipesDirty is set.
     */
    private final List<GadCraftingRecipe> displayedRecipes = new ArrayList<>();
    /**
     * Per-recipe caches keyed by recipe id. rebuildInventoryDrivenStates fills them only when the
     * screen state hash changes; ids not found fall back to false, 0 and INVALID_RECIPE.
     */
    private final Map<ResourceLocation, Boolean> craftableStates = new HashMap<>();
    private final Map<ResourceLocation, Integer> maxCraftableStates = new HashMap<>();
    private final Map<ResourceLocation, GadCraftingMenu.CraftCheckResult> craftCheckStates = new HashMap<>();
    /**
     * Recipe id to dye item id to chosen count, shared by leather-dye and shulker-dye recipes. For
     * shulker recipes adjustLeatherDyeSelection keeps at most one dye, at count 1.
     */
    private final Map<ResourceLocation, LinkedHashMap<ResourceLocation, Integer>> leatherDyeSelections = new HashMap<>();
    /**
     * Recipe id to the inventory slot of the shulker box being dyed. A missing entry reads as -1,
     * meaning none chosen.
     */
    private final Map<ResourceLocation, Integer> shulkerSourceSelections = new HashMap<>();
    /**
     * Recipe id to ingredient index to member item id to count. A non-empty inner map marks that
     * ingredient as manually chosen, which changes how the maximum craft count is worked out.
     */
    private final Map<ResourceLocation, LinkedHashMap<Integer, LinkedHashMap<ResourceLocation, Integer>>> tagIngredientSelections = new HashMap<>();
    /**
     * Created per recipe id on first access by getOrCreateFireworkState, starting from a default
     * first dye.
     */
    private final Map<ResourceLocation, FireworkRecipeState> fireworkSelections = new HashMap<>();
    /**
     * Recipe id to inventory slot to count. adjustRepairSelection keeps each count at 0 or 1 and
     * the total at most 2.
     */
    private final Map<ResourceLocation, LinkedHashMap<Integer, Integer>> repairSelections = new HashMap<>();
    /**
     * Recipe id to ingredient index to the sub-recipe last crafted for that ingredient by a right
     * click. It is sent with every craft of the parent recipe.
     */
    private final Map<ResourceLocation, LinkedHashMap<Integer, ResourceLocation>> subRecipeSelections = new HashMap<>();
    /**
     * Index of the first recipe shown, kept between 0 and the displayed count minus 6.
     */
    private int scrollOffset;
    /**
     * Counted in rows of three cells, so the first cell index is offset * 3. Every ingredient grid
     * variant and the manual inventory grid share it.
     */
    private int ingredientScrollOffset;
    /**
     * Index into displayedRecipes, not a recipe id; -1 means nothing is selected. Each list
     * rebuild can shift indices, so ensureValidSelection re-derives it from
     * persistedSelectedRecipeId.
     */
    private int selectedRecipeIndex = -1;
    /**
     * Integer.MIN_VALUE makes the first refreshInventoryDrivenState call rebuild the caches,
     * unless the computed hash happens to equal that value.
     */
    private int screenStateHash = Integer.MIN_VALUE;
    /**
     * Ingredient index whose tag selector is open, or -1. isTagIngredientSelectorOpen also checks
     * that the index is in range and points at a tag ingredient.
     */
    private int activeTagIngredientIndex = -1;
    private int activeSubRecipeIngredientIndex = -1;
    /**
     * Set when a left click lands on that scrollbar and cleared on left release; while set, drag
     * events move that scrollbar.
     */
    private boolean scrollbarDragging;
    private boolean ingredientScrollbarDragging;
    /**
     * Starts true, so the first getDisplayedRecipes call builds the list.
     */
    private boolean displayedRecipesDirty = true;
    /**
     * One-shot request that ensureValidSelection consumes by scrolling the list until the selected
     * row is visible.
     */
    private boolean shouldRevealSelectedRecipe;
    private boolean showCraftableOnly;
    /**
     * Always at least 1. ensureValidSelection and commitCraftAmountInput clamp it to the recipe's
     * upper bound.
     */
    private int selectedCraftAmount = 1;
    /**
     * True while the player types in the amount box. Commits are postponed, and
     * syncCraftAmountBox(false) leaves the typed text alone.
     */
    private boolean editingCraftAmount;
    private RecipeCategory selectedCategory = RecipeCategory.ALL;
    /**
     * Item the list is filtered by. A lookup exists only when the mode is not NONE and this stack
     * is not empty.
     */
    private ItemStack contextualLookupStack = ItemStack.f_41583_;
    private ContextualLookupMode contextualLookupMode = ContextualLookupMode.NONE;
    /**
     * When true, the detail panel shows the free-form grid instead of the selected recipe, and the
     * craft button sends that grid.
     */
    private boolean manualCraftingOpen;
    /**
     * Grid cell that the next inventory click fills; -1 while manual mode is closed.
     */
    private int activeManualGridCell;
    // -1 marks a grid cell with no source inventory slot
    private final int[] manualGridSourceSlots = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Recipe list categories in button order; each constant's position sets its button's row.
     * Matching uses the recipe's display result, not its ingredients.
     */
    private enum RecipeCategory {
        ALL("screen.gad.category.all", new ItemStack(Items.f_42522_)),
        FAVORITES("screen.gad.category.favorites", new ItemStack(Items.f_42686_)),
        BUILDING_BLOCKS("screen.gad.category.building_blocks", new ItemStack(Items.f_41995_)),
        COLORED_BLOCKS("screen.gad.category.colored_blocks", new ItemStack(Items.f_41937_)),
        NATURAL_BLOCKS("screen.gad.category.natural_blocks", new ItemStack(Items.f_42276_)),
        FUNCTIONAL_BLOCKS("screen.gad.category.functional_blocks", new ItemStack(Items.f_41960_)),
        REDSTONE_BLOCKS("screen.gad.category.redstone_blocks", new ItemStack(Items.f_42451_)),
        TOOLS_AND_UTILITIES("screen.gad.category.tools_and_utilities", new ItemStack(Items.f_42385_)),
        COMBAT("screen.gad.category.combat", new ItemStack(Items.f_42383_)),
        FOOD_AND_DRINKS("screen.gad.category.food_and_drinks", new ItemStack(Items.f_42410_)),
        INGREDIENTS("screen.gad.category.ingredients", new ItemStack(Items.f_42416_));

        private final String translationKey;
        private final ItemStack icon;

        RecipeCategory(String translationKey, ItemStack icon) {
            this.translationKey = translationKey;
            this.icon = icon;
        }

        /**
         * ALL and FAVORITES accept every stack; rebuildDisplayedRecipes applies the favourites
         * filter itself. BUILDING_BLOCKS takes the block items that none of the four other block
         * categories claim, so a block whose id contains "log" goes to NATURAL_BLOCKS instead. The
         * other categories can overlap, so one stack may match several of them.
         */
        private boolean matches(ItemStack stack) {
            Item item = stack.m_41720_();
            return switch (this) {
                case ALL, FAVORITES -> true;
                case BUILDING_BLOCKS -> item instanceof BlockItem
                        && !COLORED_BLOCKS.matches(stack)
                        && !NATURAL_BLOCKS.matches(stack)
                        && !FUNCTIONAL_BLOCKS.matches(stack)
                        && !REDSTONE_BLOCKS.matches(stack);
                case COLORED_BLOCKS -> item instanceof BlockItem && hasColorWord(stack);
                case NATURAL_BLOCKS -> item instanceof BlockItem && isNaturalBlock(stack);
                case FUNCTIONAL_BLOCKS -> item instanceof BlockItem && isFunctionalBlock(stack);
                case REDSTONE_BLOCKS -> isRedstoneItem(stack);
                // Tiered items other than swords, plus the listed items, compared by identity.
                case TOOLS_AND_UTILITIES -> (item instanceof TieredItem
                        && !(item instanceof SwordItem))
                        || item == Items.f_42409_
                        || item == Items.f_42574_
                        || item == Items.f_42523_
                        || item == Items.f_42522_
                        || item == Items.f_42524_
                        || item == Items.f_42655_
                        || item == Items.f_42656_
                        || item == Items.f_42446_
                        || item == Items.f_42447_
                        || item == Items.f_42448_;
                // Weapon and armour item classes, plus four listed items.
                case COMBAT -> item instanceof SwordItem
                        || item instanceof ArmorItem
                        || item instanceof BowItem
                        || item instanceof CrossbowItem
                        || item instanceof ShieldItem
                        || item == Items.f_42713_
                        || item == Items.f_42412_
                        || item == Items.f_42737_
                        || item == Items.f_42738_;
                // Stacks for which m_41614_() is true, plus three listed items.
                case FOOD_AND_DRINKS -> stack.m_41614_() || item == Items.f_42589_ || item == Items.f_42455_ || item == Items.f_42787_;
                // Stacks that fail the m_41614_() test and are neither a block, a tool or combat
                // class, nor named like a redstone item.
                case INGREDIENTS -> !stack.m_41614_()
                        && !(item instanceof BlockItem)
                        && !(item instanceof TieredItem)
                        && !(item instanceof SwordItem)
                        && !(item instanceof ArmorItem)
                        && !(item instanceof BowItem)
                        && !(item instanceof CrossbowItem)
                        && !(item instanceof ShieldItem)
                        && !isRedstoneItem(stack);
            };
        }

        /**
         * Substring test on the item's string form, so a colour word can sit anywhere in the id;
         * any id containing "blue" matches, for example.
         */
        private static boolean hasColorWord(ItemStack stack) {
            String id = stack.m_41720_().toString();
            return id.contains("white")
                    || id.contains("orange")
                    || id.contains("magenta")
                    || id.contains("light_blue")
                    || id.contains("yellow")
                    || id.contains("lime")
                    || id.contains("pink")
                    || id.contains("gray")
                    || id.contains("light_gray")
                    || id.contains("cyan")
                    || id.contains("purple")
                    || id.contains("blue")
                    || id.contains("brown")
                    || id.contains("green")
                    || id.contains("red")
                    || id.contains("black");
        }

        /**
         * Same substring rule: any id that contains one of these words anywhere counts as natural.
         */
        private static boolean isNaturalBlock(ItemStack stack) {
            String id = stack.m_41720_().toString();
            return id.contains("log")
                    || id.contains("leaves")
                    || id.contains("sapling")
                    || id.contains("dirt")
                    || id.contains("sand")
                    || id.contains("gravel")
                    || id.contains("stone")
                    || id.contains("ore")
                    || id.contains("grass")
                    || id.contains("mushroom")
                    || id.contains("ice")
                    || id.contains("netherrack")
                    || id.contains("end_stone");
        }

        /**
         * Used by FUNCTIONAL_BLOCKS only after the BlockItem check, with the same substring rule
         * as the other word lists.
         */
        private static boolean isFunctionalBlock(ItemStack stack) {
            String id = stack.m_41720_().toString();
            return id.contains("crafting")
                    || id.contains("furnace")
                    || id.contains("smoker")
                    || id.contains("blast_furnace")
                    || id.contains("anvil")
                    || id.contains("grindstone")
                    || id.contains("smithing")
                    || id.contains("stonecutter")
                    || id.contains("loom")
                    || id.contains("cartography")
                    || id.contains("barrel")
                    || id.contains("chest")
                    || id.contains("shulker_box")
                    || id.contains("bed")
                    || id.contains("door")
                    || id.contains("trapdoor")
                    || id.contains("sign")
                    || id.contains("campfire")
                    || id.contains("lantern")
                    || id.contains("torch");
        }

        /**
         * REDSTONE_BLOCKS uses this for any item, block or not; INGREDIENTS uses it to leave out
         * redstone-named items.
         */
        private static boolean isRedstoneItem(ItemStack stack) {
            String id = stack.m_41720_().toString();
            return id.contains("redstone")
                    || id.contains("repeater")
                    || id.contains("comparator")
                    || id.contains("observer")
                    || id.contains("piston")
                    || id.contains("lever")
                    || id.contains("button")
                    || id.contains("pressure_plate")
                    || id.contains("tripwire")
                    || id.contains("daylight_detector")
                    || id.contains("hopper")
                    || id.contains("dispenser")
                    || id.contains("dropper")
                    || id.contains("target")
                    || id.contains("lightning_rod");
        }
    }

    /**
     * Lookup filters for one item: USES keeps recipes that consume it and RECIPES keeps recipes
     * that produce it. NONE carries null keys and never gets a button, so its keys are read only
     * after hasContextualLookup() has ruled it out.
     */
    private enum ContextualLookupMode {
        NONE(null, null, null, null),
        USES("screen.gad.lookup.uses", "screen.gad.empty_uses", "U", "screen.gad.lookup.uses_for"),
        RECIPES("screen.gad.lookup.recipes", "screen.gad.empty_recipes", "R", "screen.gad.lookup.recipes_for");

        private final String translationKey;
        private final String emptyTranslationKey;
        private final String overlayLabel;
        private final String tooltipTranslationKey;

        ContextualLookupMode(String translationKey, String emptyTranslationKey, String overlayLabel, String tooltipTranslationKey) {
            this.translationKey = translationKey;
            this.emptyTranslationKey = emptyTranslationKey;
            this.overlayLabel = overlayLabel;
            this.tooltipTranslationKey = tooltipTranslationKey;
        }

        /**
         * Fixed order that sets each lookup button's row and, through its size,
         * getLookupPanelHeight.
         */
        private static List<ContextualLookupMode> buttonModes() {
            return List.of(USES, RECIPES);
        }

        /**
         * Fills the mode's tooltip key with the name of the looked-up stack.
         */
        private Component tooltip(ItemStack stack) {
            return Component.m_237110_(tooltipTranslationKey, stack.m_41786_());
        }
    }

    /** A single chip in the interactive firework selection grid. */
    private record FireworkOption(
        ResourceLocation itemId,
        int slotIndex,
        ItemStack displayStack,
        int availableCount
    ) {
        /**
         * Dyes are merged across slots by item id, so a dye option carries slot -1 and is chosen
         * by itemId.
         */
        private static FireworkOption forDye(ResourceLocation itemId, DyeItem dyeItem, int availableCount) {
            return new FireworkOption(itemId, -1, new ItemStack(dyeItem), availableCount);
        }

        /**
         * Stars are chosen per inventory slot. The item id falls back to minecraft:firework_star
         * when the registry has no key for the stack's item.
         */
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

    /**
     * One entry per crafting slot where the recipe finds a usable shulker box; displayStack is a
     * display copy.
     */
    private record ShulkerBoxOption(int slotIndex, ItemStack displayStack) {
    }

    /**
     * One entry per crafting-slot stack that passes getRepairOptions' checks; choices are stored
     * by slotIndex.
     */
    private record RepairOption(int slotIndex, ItemStack displayStack) {
    }

    /**
     * One inventory slot offered in manual mode: assignedCount is how many grid cells draw from
     * it, and availableCount is the size of the stack.
     */
    private record ManualInventoryOption(int slotIndex, ItemStack displayStack, int assignedCount, int availableCount) {
        /**
         * Floored at 0; for example, availableCount 2 with assignedCount 3 gives 0.
         */
        private int remainingCount() {
            return Math.max(0, availableCount - assignedCount);
        }
    }

    /**
     * Outcome of matching the manual grid against the level's crafting recipes; craftable is true
     * only when the result is not empty.
     */
    private record ManualCraftPreview(
            boolean craftable,
            ItemStack result,
            ResourceLocation recipeId
    ) {
        /**
         * Non-craftable preview with an empty result, returned on every failure path of
         * getManualCraftPreview.
         */
        private static ManualCraftPreview empty() {
            return new ManualCraftPreview(
                    false,
                    ItemStack.f_41583_,
                    null
            );
        }
    }

    /**
     * A dye item in the inventory, with its count summed over all slots.
     */
    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    /**
     * One member item of a tag ingredient found in the crafting slots, with counts summed over
     * slots and the first slot's stack as its display copy.
     */
    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack, int availableCount) {
    }

    /**
     * Icons for the "input -> output" hint in an ingredient tooltip; optionCount is the number of
     * recipes that can produce the ingredient.
     */
    private record RecursiveIngredientPreview(ItemStack inputIcon, ItemStack outputIcon, int optionCount) {
    }

    /**
     * The window size comes from the menu's constants, and every layout offset in this class
     * assumes those dimensions.
     */
    public GadCraftingScreen(GadCraftingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = GadCraftingMenu.IMAGE_WIDTH;
        this.f_97727_ = GadCraftingMenu.IMAGE_HEIGHT;
    }

    /**
     * Setup runs in a fixed order. It restores the category and craftable flag, applies any
     * pending lookup and creates the side buttons, so the first list build already sees every
     * filter. The search text is set before the onSearchChanged callback is attached, so restoring
     * it does not trigger a rebuild. Then the list is built and the remembered recipe is
     * reselected and validated; only after that are the amount, selector and craft widgets created
     * and refreshed.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        restorePersistentState();
        // Must run before the list is built, so the lookup filter applies to the first list; a
        // null or empty pending lookup clears any lookup instead.
        applyPendingLookup(GadClient.consumePendingLookup());
        initCategoryButtons();
        initLookupButtons();
        initManualCraftButton();
        GadCraftClientState.ensureSoundPlaying();
        // Spans the list width less 6 px on each side; its label reflects the showCraftableOnly
        // value restored just above.
        this.craftableOnlyButton = this.m_142416_(Button.m_253074_(craftableOnlyLabel(), button -> toggleCraftableOnly())
                .m_252987_(this.f_97735_ + LIST_X + 6, this.f_97736_ + LIST_FILTER_Y, LIST_WIDTH - 12, LIST_FILTER_HEIGHT)
                .m_253136_());
        // 18 px narrower than the list, so it ends at list x 186, the left edge of the scrollbar
        // column.
        this.searchBox = new EditBox(this.f_96547_, this.f_97735_ + LIST_X + 6, this.f_97736_ + LIST_SEARCH_Y, LIST_WIDTH - 18, LIST_SEARCH_HEIGHT, Component.m_237115_("screen.gad.search"));
        this.searchBox.m_94190_(true);
        this.searchBox.m_257771_(Component.m_237115_("screen.gad.search"));
        this.searchBox.m_94144_(persistedSearchText);
        this.searchBox.m_94151_(value -> onSearchChanged());
        this.m_142416_(this.searchBox);
        // Restored before the list is built; ensureValidSelection later clamps it to the new list
        // size.
        this.scrollOffset = persistedScrollOffset;
        this.selectedCraftAmount = Math.max(1, persistedCraftAmount);
        refreshInventoryDrivenState();
        rebuildDisplayedRecipes();
        // Reselects the remembered recipe if it survives the filters; ensureValidSelection then
        // handles the case where it does not.
        restorePersistedSelection();
        ensureValidSelection();
        // The amount controls share the row 28 px above the detail panel's bottom with the craft
        // button.
        int amountX = this.f_97735_ + DETAIL_X + 12;
        int amountY = this.f_97736_ + DETAIL_Y + DETAIL_HEIGHT - 28;
        this.decreaseCraftAmountButton = this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> adjustCraftAmount(-1))
                .m_252987_(amountX, amountY, CRAFT_AMOUNT_BUTTON_WIDTH, 20)
                .m_253136_());
        this.craftAmountBox = new EditBox(this.f_96547_, amountX + CRAFT_AMOUNT_BUTTON_WIDTH + CRAFT_AMOUNT_CONTROL_GAP, amountY, CRAFT_AMOUNT_LABEL_WIDTH, 20, Component.m_237115_("screen.gad.amount"));
        this.craftAmountBox.m_94190_(true);
        this.craftAmountBox.m_94199_(4);
        // Accepts only empty or all-digit text, so the later Integer.parseInt calls only ever see
        // digits.
        this.craftAmountBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        // Typed changes go to onCraftAmountChanged, which defers the commit while
        // editingCraftAmount is true.
        this.craftAmountBox.m_94151_(this::onCraftAmountChanged);
        this.m_142416_(this.craftAmountBox);
        // Forced, so the box shows the restored amount regardless of the editing flag.
        syncCraftAmountBox(true);
        this.increaseCraftAmountButton = this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> adjustCraftAmount(1))
                .m_252987_(amountX + CRAFT_AMOUNT_BUTTON_WIDTH + CRAFT_AMOUNT_CONTROL_GAP + CRAFT_AMOUNT_LABEL_WIDTH + CRAFT_AMOUNT_CONTROL_GAP, amountY, CRAFT_AMOUNT_BUTTON_WIDTH, 20)
                .m_253136_());
        // Starts with an empty label; updateFavoriteButton sets the star glyph.
        this.favoriteButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> toggleFavoriteSelectedRecipe())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 28, this.f_97736_ + DETAIL_Y + 4, 20, 20)
                .m_253136_());
        // Reset and Done sit 14 px above the ingredient grid, at the detail panel's right edge.
        // Their Y is computed once here, from the grid position of the recipe selected at this
        // moment.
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
        // Hides the selector and firework buttons until a recipe that needs them is shown.
        refreshTagSelectionButtons();
        refreshFireworkButtons();
        // Created last, at the right end of the amount row; updateCraftButton then sets its label
        // and whether it is active.
        this.craftButton = this.m_142416_(Button.m_253074_(Component.m_237115_("screen.gad.craft"), button -> craftSelectedRecipe())
                .m_252987_(this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 82, this.f_97736_ + DETAIL_Y + DETAIL_HEIGHT - 28, 74, 20)
                .m_253136_());
        updateCraftButton();
    }

    /**
     * Checks the inventory on each call, but the caches are rebuilt only when
     * computeScreenStateHash changes. Selection and button states are recomputed every time,
     * because the queue and timed-craft state read from GadCraftClientState are not part of that
     * hash.
     */
    @Override
    public void m_181908_() {
        super.m_181908_();
        refreshInventoryDrivenState();
        ensureValidSelection();
        updateCraftButton();
        updateFavoriteButton();
    }

    /**
     * Draws back to front: window frame, side and main panels, icons, then the list and the detail
     * contents.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        renderWindow(guiGraphics);
        renderPanel(guiGraphics, this.f_97735_ + CATEGORY_X, this.f_97736_ + getCategoryPanelY(), CATEGORY_PANEL_WIDTH, getCategoryPanelHeight(), PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        renderPanel(guiGraphics, this.f_97735_ + LOOKUP_PANEL_X, this.f_97736_ + MANUAL_BUTTON_PANEL_Y, CATEGORY_PANEL_WIDTH, CATEGORY_BUTTON_SIZE + 8, PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        // The lookup panel is drawn only while a lookup exists; the queue panel's Y depends on
        // this as well.
        if (hasContextualLookup()) {
            renderPanel(guiGraphics, this.f_97735_ + LOOKUP_PANEL_X, this.f_97736_ + getLookupPanelY(), CATEGORY_PANEL_WIDTH, getLookupPanelHeight(), PANEL_FILL, PANEL_LIGHT, PANEL_DARK, PANEL_INSET);
        }
        // Timed crafting controls the whole queue column, and it is checked every frame.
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

    /**
     * The title is centred: (window width - title width) / 2, so a 400 px window and a 60 px title
     * give x 170. The detail header switches between the manual-craft and product keys.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int titleX = (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2;
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, titleX, 13, 0xF6F1D1, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_(this.manualCraftingOpen ? "screen.gad.manual_craft" : "screen.gad.product"), 218, 30, 0xD8DEE9, false);
    }

    /**
     * Each click goes to the handlers in a fixed order, and the first to return true wins. The two
     * text boxes are tested first so focus moves correctly, and leaving the amount box commits its
     * text. Scrollbars come before cells, the manual-grid handlers run only in manual mode, and
     * recipe rows are tried last before the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Focusing search takes focus from the amount box and commits what was typed there, so the
        // amount never stays half-edited.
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
        // Sets editingCraftAmount, so typing only refreshes the button and does not clamp the
        // number on each keystroke.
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

        // For a click outside both boxes, focus leaves both and the amount text is committed.
        if (this.searchBox != null) {
            this.searchBox.m_93692_(false);
        }
        if (this.craftAmountBox != null) {
            this.craftAmountBox.m_93692_(false);
            commitCraftAmountInput();
        }
        // Only the left button starts a scrollbar drag, and the thumb jumps to the click position
        // at once.
        if (button == 0 && clickScrollbar(mouseX, mouseY)) {
            this.scrollbarDragging = true;
            return true;
        }
        if (button == 0 && clickIngredientScrollbar(mouseX, mouseY)) {
            this.ingredientScrollbarDragging = true;
            return true;
        }
        // Manual mode puts the grid and inventory handlers ahead of the recipe-cell handlers.
        if (this.manualCraftingOpen && clickManualCraftGrid(mouseX, mouseY, button)) {
            return true;
        }
        if (this.manualCraftingOpen && button == 0 && clickManualInventoryOption(mouseX, mouseY)) {
            return true;
        }
        // Selector cells react only to the left button; each handler returns false unless the
        // selected recipe is of its type or a strip was hit.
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
        // Right clicks also reach tag cells, where they start recursive crafting of the
        // ingredient.
        if ((button == 0 || button == 1) && clickTagIngredientCell(mouseX, mouseY, button)) {
            return true;
        }
        // Left click moves a queue entry to the front; right click removes it.
        if (GadConfig.enableTimedCrafting() && (button == 0 || button == 1) && clickQueueEntry(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && selectRecipeAt(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * A left release ends both scrollbar drags, whether or not one was running.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.scrollbarDragging = false;
            this.ingredientScrollbarDragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Only the scrollbar that the press started on is dragged; the list scrollbar wins if both
     * flags are set.
     */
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

    /**
     * The ingredient grid gets the wheel first while the pointer is over it. The list then scrolls
     * one row per wheel event, whatever the size of the delta, and only when it holds more than
     * six recipes.
     */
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

    /**
     * While the amount box or the search box has focus, every key the box does not consume is
     * swallowed, so other key handling cannot act on typed text. Without focus, the open-menu key
     * closes the screen.
     */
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
        // The key that opens this screen also closes it, which makes it a toggle.
        if (GadClient.isOpenMenuKey(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to whichever box has focus; the amount box is asked first.
     */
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

    /**
     * The order sets the layering: the craft-timer bar is drawn after the widgets so it covers the
     * craft button, and the custom tooltips come last.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        renderCraftTimerProgressBar(guiGraphics);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        renderCustomTooltips(guiGraphics, mouseX, mouseY);
    }

    /**
     * This override and the next one both save the UI state before delegating, so the static
     * fields and the favourites file are updated on either path.
     */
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

    /**
     * Draws rows from scrollOffset on a 24 px pitch, starting at window top + 30. Favourite rows
     * get a gradient; other rows get a flat colour chosen by selection and craftability. Name
     * width example: with a 6 px status glyph, statusX is rowX + 167 and the name starts at rowX +
     * 26, so the width is 167 - 2 - 26 - 4 = 135.
     */
    private void renderRecipeList(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<GadCraftingRecipe> recipes = getDisplayedRecipes();
        // An empty list shows the empty-state text (specific to the lookup when one is active) and
        // a scrollbar with no thumb.
        if (recipes.isEmpty()) {
            guiGraphics.m_280554_(
                this.f_96547_,
                getEmptyRecipeListText(),
                this.f_97735_ + LIST_X + 8,
                this.f_97736_ + LIST_Y + 8,
                182,
                12634065
            );
            renderScrollbar(guiGraphics, 0);
            return;
        }

        int startIndex = this.scrollOffset;
        // At most six rows are drawn, fewer when the list ends sooner.
        int endIndex = Math.min(recipes.size(), startIndex + LIST_VISIBLE_ROWS);

        for (int recipeIndex = startIndex; recipeIndex < endIndex; recipeIndex++) {
            int row = recipeIndex - startIndex;
            int rowX = this.f_97735_ + LIST_X + 4;
            int rowY = this.f_97736_ + 30 + row * LIST_ROW_HEIGHT;
            boolean selected = recipeIndex == this.selectedRecipeIndex;
            GadCraftingRecipe recipe = recipes.get(recipeIndex);
            // isRecipeCraftable is evaluated live for the special recipe types, so a row's check
            // mark follows the current dye, firework or repair choices.
            boolean craftable = isRecipeCraftable(recipe);
            int rowWidth = getListRowWidth();
            if (isFavorite(recipe)) {
                int leftColor = selected ? 0xFFC39F3B : 0xFF9F7722;
                int rightColor = selected ? 0xFF705018 : 0xFF573B12;
                guiGraphics.m_280024_(rowX, rowY, rowX + rowWidth, rowY + LIST_ROW_CONTENT_HEIGHT, leftColor, rightColor);
            } else {
                int background = selected ? 0xFF456A47 : (craftable ? 0xFF4E4E4E : 0xFF3C3C3C);
                guiGraphics.m_280509_(rowX, rowY, rowX + rowWidth, rowY + LIST_ROW_CONTENT_HEIGHT, background);
            }

            ItemStack displayStack = getDisplayResult(recipe);
            int iconBoxX = rowX + 2;
            int iconBoxY = rowY + 1;
            guiGraphics.m_280509_(iconBoxX, iconBoxY, iconBoxX + LIST_ICON_BOX_SIZE, iconBoxY + LIST_ICON_BOX_SIZE, 0xFF4C4C4C);
            guiGraphics.m_280637_(iconBoxX, iconBoxY, LIST_ICON_BOX_SIZE, LIST_ICON_BOX_SIZE, 0xFFECECEC);
            guiGraphics.m_280509_(iconBoxX + LIST_ICON_BOX_SIZE - 1, iconBoxY + 1, iconBoxX + LIST_ICON_BOX_SIZE, iconBoxY + LIST_ICON_BOX_SIZE - 1, 0xFF1E1E1E);
            guiGraphics.m_280509_(iconBoxX + 1, iconBoxY + LIST_ICON_BOX_SIZE - 1, iconBoxX + LIST_ICON_BOX_SIZE, iconBoxY + LIST_ICON_BOX_SIZE, 0xFF1E1E1E);
            renderItemWithDurabilityBar(guiGraphics, displayStack, iconBoxX + 2, iconBoxY + 2);

            Component itemName = getRecipeDisplayName(recipe, displayStack);
            String status = craftable ? "\u2714" : "\u2715";
            int statusX = rowX + rowWidth - 5 - this.f_96547_.m_92895_(status);
            // The favourite star goes 9 px left of the status glyph, and the name area then ends 2
            // px before the star.
            int starX = statusX - 9;
            if (isFavorite(recipe)) {
                guiGraphics.m_280056_(this.f_96547_, "\u2605", starX, rowY + 5, 0xFFF6E27A, false);
            }
            int nameEndX = isFavorite(recipe) ? starX - 2 : statusX - 2;
            // Floored at 1, so the line splitter never gets a zero or negative width.
            int nameWidth = Math.max(1, nameEndX - (iconBoxX + LIST_ICON_BOX_SIZE + 4) - 4);
            // The recipe name wraps onto at most two lines
            List<FormattedCharSequence> nameLines = this.f_96547_.m_92923_(itemName, nameWidth);
            int visibleNameLines = Math.min(2, nameLines.size());
            for (int lineIndex = 0; lineIndex < visibleNameLines; lineIndex++) {
                guiGraphics.m_280649_(
                    this.f_96547_,
                    nameLines.get(lineIndex),
                    iconBoxX + LIST_ICON_BOX_SIZE + 4,
                    rowY + 2 + lineIndex * 9,
                    15987958,
                    false
                );
            }
            guiGraphics.m_280056_(this.f_96547_, status, statusX, rowY + 5, craftable ? 9429896 : 15037299, false);

            // No separator follows the last recipe of the whole list; a row that ends the page but
            // not the list still gets one.
            if (recipeIndex < recipes.size() - 1) {
                int separatorY = rowY + LIST_ROW_CONTENT_HEIGHT;
                guiGraphics.m_280509_(rowX, separatorY, rowX + rowWidth, separatorY + 1, 0xFF2B2B2B);
            }
        }

        renderScrollbar(guiGraphics, recipes.size());
    }

    /**
     * Manual mode replaces this view entirely. Otherwise it draws the result at double scale, the
     * name in as many lines as fit above the ingredient header, an "x" count, an optional
     * crafting-table warning, firework buttons and a header, then one of six grid variants chosen
     * by recipe type, and last the availability label.
     */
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
        int resultBoxX = this.f_97735_ + DETAIL_X + 12;
        int resultBoxY = this.f_97736_ + DETAIL_Y + 18;
        renderPanel(guiGraphics, resultBoxX, resultBoxY, RESULT_BOX_SIZE, RESULT_BOX_SIZE, 0xFF8C8C8C, PANEL_LIGHT, PANEL_DARK, 0xFF474747);
        renderScaledItemWithDurabilityBar(guiGraphics, result, resultBoxX + 12, resultBoxY + 12, 2.0F);

        int textX = resultBoxX + RESULT_BOX_SIZE + 8;
        int textWidth = this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 8 - textX;
        int productNameY = this.f_97736_ + DETAIL_Y + 28;
        int ingredientHeaderX = this.f_97735_ + DETAIL_X + 12;
        int baseIngredientHeaderY = resultBoxY + RESULT_BOX_SIZE + 8;
        boolean showTableRequirement = showsCraftingTableRequirement(recipe);
        int ingredientHeaderY = baseIngredientHeaderY + (showTableRequirement ? 4 : 0);
        int productLineHeight = this.f_96547_.f_92714_ + 1;
        // Name line limit worked through: resultBoxY is top + 42, the header sits at top + 106 and
        // names start at top + 52, so with a 9 px font line (10 with spacing) (106 - 52 - 10 - 4)
        // / 10 = 4 lines fit.
        int maxNameLines = Math.max(1, (ingredientHeaderY - productNameY - productLineHeight - 4) / productLineHeight);
        List<FormattedCharSequence> nameLines = this.f_96547_.m_92923_(getRecipeDisplayName(recipe, result), textWidth);
        int visibleNameLines = Math.min(maxNameLines, nameLines.size());
        for (int lineIndex = 0; lineIndex < visibleNameLines; lineIndex++) {
            guiGraphics.m_280649_(this.f_96547_, nameLines.get(lineIndex), textX, productNameY + lineIndex * productLineHeight, 16052702, false);
        }
        // The count follows the last name line but is pulled up if it would reach the header's
        // line.
        int countY = Math.min(productNameY + visibleNameLines * productLineHeight + 2, ingredientHeaderY - productLineHeight);
        guiGraphics.m_280614_(
            this.f_96547_,
            Component.m_237113_("x" + result.m_41613_()),
            textX,
            countY,
            13095129,
            false
        );
        // Drawn just above the ingredient header, in the 4 px the header was pushed down, and
        // trimmed to 162 px.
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

        // Positions the firework buttons for this frame, 18 px above the header; the same call
        // hides them again for recipes that are not fireworks.
        layoutFireworkButtons(recipe, ingredientHeaderX, ingredientHeaderY - FIREWORK_CONTROL_HEIGHT - 2);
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
        // Cells per page are 3 columns times 1..3 visible rows; each branch starts at
        // ingredientScrollOffset * 3.
        int maxVisibleIngredients = INGREDIENT_GRID_COLUMNS * visibleRows;
        if (recipe.isLeatherDyeRecipe()) {
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int startIngredientIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endIngredientIndex = Math.min(dyeOptions.size(), startIngredientIndex + maxVisibleIngredients);
            for (int ingredientIndex = startIngredientIndex; ingredientIndex < endIngredientIndex; ingredientIndex++) {
                int visibleIndex = ingredientIndex - startIngredientIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                renderLeatherDyeCell(guiGraphics, recipe, dyeOptions.get(ingredientIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else if (recipe.isShulkerBoxDyeRecipe()) {
            // Shulker recipes show one combined sequence: source boxes first, then dyes, so an
            // entry index past the shulker count maps into the dye list.
            List<ShulkerBoxOption> shulkerOptions = getShulkerBoxOptions(recipe);
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            int totalEntries = shulkerOptions.size() + dyeOptions.size();
            int startEntryIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endEntryIndex = Math.min(totalEntries, startEntryIndex + maxVisibleIngredients);
            for (int entryIndex = startEntryIndex; entryIndex < endEntryIndex; entryIndex++) {
                int visibleIndex = entryIndex - startEntryIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                if (entryIndex < shulkerOptions.size()) {
                    renderShulkerBoxOptionCell(guiGraphics, recipe, shulkerOptions.get(entryIndex), cellX, cellY, cellWidth, cellHeight);
                } else {
                    renderLeatherDyeCell(guiGraphics, recipe, dyeOptions.get(entryIndex - shulkerOptions.size()), cellX, cellY, cellWidth, cellHeight);
                }
            }
        } else if (recipe.isFireworkRecipe()) {
            // Firework recipes show the fixed ingredients first, drawn 20 px tall even though the
            // row pitch uses the 30 px selector height, then the adjustable dye or star cells.
            List<CountedIngredient> fixedIngredients = getFireworkFixedIngredients(recipe);
            List<FireworkOption> fireworkOptions = getFireworkOptions(recipe);
            int totalEntries = fixedIngredients.size() + fireworkOptions.size();
            int startEntryIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endEntryIndex = Math.min(totalEntries, startEntryIndex + maxVisibleIngredients);
            for (int entryIndex = startEntryIndex; entryIndex < endEntryIndex; entryIndex++) {
                int visibleIndex = entryIndex - startEntryIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                if (entryIndex < fixedIngredients.size()) {
                    // Index -1 makes countAvailableItems use its generic slot scan and skips tag
                    // choices, which are keyed by real ingredient indices.
                    renderIngredientCell(guiGraphics, recipe, -1, fixedIngredients.get(entryIndex), cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT);
                } else {
                    renderFireworkOptionCell(guiGraphics, recipe, fireworkOptions.get(entryIndex - fixedIngredients.size()), cellX, cellY, cellWidth, cellHeight);
                }
            }
        } else if (recipe.isRepairItemRecipe()) {
            List<RepairOption> repairOptions = getRepairOptions(recipe);
            int startOptionIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endOptionIndex = Math.min(repairOptions.size(), startOptionIndex + maxVisibleIngredients);
            for (int optionIndex = startOptionIndex; optionIndex < endOptionIndex; optionIndex++) {
                int visibleIndex = optionIndex - startOptionIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                renderRepairOptionCell(guiGraphics, recipe, repairOptions.get(optionIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else if (isTagIngredientSelectorOpen(recipe)) {
            // The tag selector replaces the plain grid only for recipes that the branches above
            // did not catch.
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, this.activeTagIngredientIndex);
            int startOptionIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endOptionIndex = Math.min(tagOptions.size(), startOptionIndex + maxVisibleIngredients);
            for (int optionIndex = startOptionIndex; optionIndex < endOptionIndex; optionIndex++) {
                int visibleIndex = optionIndex - startOptionIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                renderTagIngredientOptionCell(guiGraphics, recipe, tagOptions.get(optionIndex), cellX, cellY, cellWidth, cellHeight);
            }
        } else {
            // Plain recipes: one cell per counted ingredient, each with its own counts.
            int startIngredientIndex = this.ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endIngredientIndex = Math.min(recipe.countedIngredients().size(), startIngredientIndex + maxVisibleIngredients);
            for (int ingredientIndex = startIngredientIndex; ingredientIndex < endIngredientIndex; ingredientIndex++) {
                int visibleIndex = ingredientIndex - startIngredientIndex;
                if (visibleIndex >= maxVisibleIngredients) {
                    break;
                }
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                renderIngredientCell(guiGraphics, recipe, ingredientIndex, recipe.countedIngredients().get(ingredientIndex), cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT);
            }
        }
        // Placed right of the 152 px grid; it draws nothing when the grid fits without scrolling.
        renderIngredientScrollbar(guiGraphics, recipe, gridX + gridWidth + INGREDIENT_SCROLLBAR_GAP, gridY);

        // Right-aligned to end 34 px from the panel's right edge, 6 px before the favourite
        // button, which starts at width - 28.
        Component availability = Component.m_237115_(isRecipeCraftable(recipe) ? "screen.gad.available" : "screen.gad.unavailable")
            .m_6881_()
            .m_130940_(isRecipeCraftable(recipe) ? ChatFormatting.GREEN : ChatFormatting.RED);
        int availabilityX = this.f_97735_ + DETAIL_X + DETAIL_WIDTH - 34 - this.f_96547_.m_92852_(availability);
        int availabilityY = this.f_97736_ + DETAIL_Y + 6;
        guiGraphics.m_280614_(this.f_96547_, availability, availabilityX, availabilityY, 16777215, false);
    }

    /**
     * Shows at most one tooltip per frame, checked in priority order: manual button, favourite
     * button, category buttons, lookup buttons, queue, then either the manual view or the selected
     * recipe's cells. Each hit test repeats the geometry used for drawing, so any layout change
     * must be made in both places.
     */
    private void renderCustomTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (manualCraftButton != null && manualCraftButton.f_93624_ && isWithin(mouseX, mouseY, manualCraftButton.m_252754_(), manualCraftButton.m_252907_(), manualCraftButton.m_5711_(), manualCraftButton.m_93694_())) {
            guiGraphics.m_280557_(f_96547_, Component.m_237115_("screen.gad.manual_craft"), mouseX, mouseY);
            return;
        }

        if (favoriteButton != null && favoriteButton.f_93624_ && isWithin(mouseX, mouseY, favoriteButton.m_252754_(), favoriteButton.m_252907_(), favoriteButton.m_5711_(), favoriteButton.m_93694_())) {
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

            // Lookup tooltips fill the mode's key with the name of the looked-up item.
            guiGraphics.m_280557_(f_96547_, mode.tooltip(contextualLookupStack), mouseX, mouseY);
            return;
        }

        if (GadConfig.enableTimedCrafting()) {
            GadCraftQueuePacket.QueueEntry queueEntry = getQueuedCraftAt(mouseX, mouseY);
            if (queueEntry != null) {
                guiGraphics.m_280666_(f_96547_, buildQueuedCraftTooltip(queueEntry), mouseX, mouseY);
                return;
            }

            // Hovering the queue panel while the queue is empty shows the empty-queue text.
            if (isWithin(mouseX, mouseY, f_97735_ + QUEUE_PANEL_X, f_97736_ + getQueuePanelY(), CATEGORY_PANEL_WIDTH, getQueuePanelHeight())
                    && GadCraftClientState.queuedCrafts().isEmpty()) {
                guiGraphics.m_280557_(f_96547_, Component.m_237115_("screen.gad.queue_empty"), mouseX, mouseY);
                return;
            }
        }

        // In manual mode only the result box, the grid cells and the inventory options have
        // tooltips; recipe cells are not checked.
        if (manualCraftingOpen) {
            ItemStack manualResult = getManualCraftPreview().result();
            int resultBoxX = f_97735_ + MANUAL_RESULT_X;
            int resultBoxY = f_97736_ + MANUAL_RESULT_Y;
            if (isWithin(mouseX, mouseY, resultBoxX, resultBoxY, MANUAL_RESULT_SIZE, MANUAL_RESULT_SIZE) && !manualResult.m_41619_()) {
                guiGraphics.m_280153_(f_96547_, manualResult, mouseX, mouseY);
                return;
            }

            // Grid cells and inventory options use the same positions as renderManualCraftView;
            // the inventory rows use a literal 24 px pitch, 20 + 4.
            int gridSize = getManualGridSize();
            int cellSpan = MANUAL_GRID_CELL_SIZE + MANUAL_GRID_CELL_GAP;
            for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
                int column = cellIndex % gridSize;
                int row = cellIndex / gridSize;
                int cellX = getManualGridX() + column * cellSpan;
                int cellY = getManualGridY() + row * cellSpan;
                ItemStack stack = getManualGridDisplayStack(cellIndex);
                if (!isWithin(mouseX, mouseY, cellX, cellY, MANUAL_GRID_CELL_SIZE, MANUAL_GRID_CELL_SIZE) || stack.m_41619_()) {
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
            int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int endIndex = Math.min(options.size(), startIndex + INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
                int visibleIndex = optionIndex - startIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * 24;
                ItemStack stack = options.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT) || stack.m_41619_()) {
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

        int resultBoxX = f_97735_ + DETAIL_X + 12;
        int resultBoxY = f_97736_ + DETAIL_Y + 18;
        ItemStack result = getDisplayResult(recipe);
        if (isWithin(mouseX, mouseY, resultBoxX, resultBoxY, RESULT_BOX_SIZE, RESULT_BOX_SIZE)) {
            guiGraphics.m_280153_(f_96547_, result, mouseX, mouseY);
            return;
        }

        // getIngredientGridY() already includes the 4 px warning offset, so the header Y is grid Y
        // - 12 and gridY below equals getIngredientGridY().
        int ingredientHeaderX = f_97735_ + DETAIL_X + 12;
        int ingredientHeaderY = getIngredientGridY() - 12;
        int gridX = ingredientHeaderX;
        int gridY = ingredientHeaderY + 12;
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int visibleRows = getVisibleIngredientRows(recipe);
        int startIngredientIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        if (recipe.isLeatherDyeRecipe()) {
            List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);
            // These loops count from visible index 0; the min with size - start limits them to
            // cells that exist on this page.
            int maxVisibleIngredients = Math.min(dyeOptions.size() - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleIngredients; visibleIndex++) {
                int ingredientIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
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
            int maxVisibleOptions = Math.min(totalEntries - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int entryIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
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
            int maxVisibleOptions = Math.min(totalEntries - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int entryIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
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
            int maxVisibleOptions = Math.min(repairOptions.size() - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int optionIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                ItemStack displayStack = repairOptions.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else if (isTagIngredientSelectorOpen(recipe)) {
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, activeTagIngredientIndex);
            int maxVisibleOptions = Math.min(tagOptions.size() - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleOptions; visibleIndex++) {
                int optionIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                ItemStack displayStack = tagOptions.get(optionIndex).displayStack();
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight) || displayStack.m_41619_()) {
                    continue;
                }

                guiGraphics.m_280153_(f_96547_, displayStack, mouseX, mouseY);
                return;
            }
        } else {
            int maxVisibleIngredients = Math.min(recipe.countedIngredients().size() - startIngredientIndex, INGREDIENT_GRID_COLUMNS * visibleRows);
            for (int visibleIndex = 0; visibleIndex < maxVisibleIngredients; visibleIndex++) {
                int ingredientIndex = startIngredientIndex + visibleIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
                CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
                // Tag text is requested with the Screen.m_96638_() result and
                // COLLAPSED_TAG_TOOLTIP_COUNT; a cell shows a tooltip if it has tag text or a
                // non-empty display stack.
                List<Component> tagTooltips = ingredient.tagTooltips(Screen.m_96638_(), COLLAPSED_TAG_TOOLTIP_COUNT);
                ItemStack displayStack = getIngredientDisplayStack(recipe, ingredientIndex, ingredient);
                if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT)
                        || (tagTooltips.isEmpty() && displayStack.m_41619_())) {
                    continue;
                }

                // The icon hint is drawn after the tooltip, so it lands on the blank lines that
                // buildIngredientTooltip reserves.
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

    /**
     * Tag text, when present, replaces the item's own tooltip lines. A recursive preview adds a
     * blank line, the "RMB to Craft:" marker, two spacer lines for the icon row, and the stored
     * sub-recipe id if one is set. renderRecursiveIconHintInline finds the marker by its text, so
     * the two strings must stay identical.
     */
    private List<Component> buildIngredientTooltip(GadCraftingRecipe recipe, int ingredientIndex, ItemStack displayStack, List<Component> tagTooltips, RecursiveIngredientPreview recursivePreview) {
        List<Component> tooltip = new ArrayList<>();
        if (!tagTooltips.isEmpty()) {
            tooltip.addAll(tagTooltips);
        } else if (!displayStack.m_41619_()) {
            // Uses the advanced flag when the options field f_92125_ is set, and the normal flag
            // otherwise.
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

    /**
     * The queued result's item tooltip, followed by the amount and the two mouse-action hints for
     * queue entries.
     */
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

    /**
     * The title is centred over the 28 px panel, 13 px above it. Entries are 18 px slots on a 20
     * px pitch, and the first, the head of the queue, gets the green fill. Amounts above 1 are
     * overlaid as text; entries that do not fit are summed up, so 7 queued with 5 visible shows
     * "+2".
     */
    private void renderCraftQueue(GuiGraphics guiGraphics) {
        int panelX = f_97735_ + QUEUE_PANEL_X;
        int panelY = f_97736_ + getQueuePanelY();
        Component title = Component.m_237115_("screen.gad.queue_title");
        guiGraphics.m_280614_(f_96547_, title, panelX + (CATEGORY_PANEL_WIDTH - f_96547_.m_92852_(title)) / 2, panelY - 9 - QUEUE_TITLE_SPACING, 0xD8DEE9, false);

        int slotX = panelX + getCategoryButtonXOffset();
        List<GadCraftQueuePacket.QueueEntry> queuedCrafts = GadCraftClientState.queuedCrafts();
        int visibleEntries = Math.min(queuedCrafts.size(), getQueueVisibleEntryCount());
        for (int index = 0; index < visibleEntries; index++) {
            GadCraftQueuePacket.QueueEntry queueEntry = queuedCrafts.get(index);
            int slotY = getQueueEntryY(index);
            int fillColor = index == 0 ? 0xFF456A47 : 0xFF4C4C4C;
            guiGraphics.m_280509_(slotX, slotY, slotX + CATEGORY_BUTTON_SIZE, slotY + CATEGORY_BUTTON_SIZE, fillColor);
            guiGraphics.m_280637_(slotX, slotY, CATEGORY_BUTTON_SIZE, CATEGORY_BUTTON_SIZE, 0xFFECECEC);
            guiGraphics.m_280509_(slotX + CATEGORY_BUTTON_SIZE - 1, slotY + 1, slotX + CATEGORY_BUTTON_SIZE, slotY + CATEGORY_BUTTON_SIZE - 1, 0xFF1E1E1E);
            guiGraphics.m_280509_(slotX + 1, slotY + CATEGORY_BUTTON_SIZE - 1, slotX + CATEGORY_BUTTON_SIZE, slotY + CATEGORY_BUTTON_SIZE, 0xFF1E1E1E);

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

    /**
     * The visible index equals the queue position, because the panel always shows the queue from
     * its start; that position is what the packet carries.
     */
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

    /**
     * Scans only the visible slots, so hidden overflow entries can never be hit.
     */
    private int getQueuedCraftIndexAt(double mouseX, double mouseY) {
        int slotX = f_97735_ + QUEUE_PANEL_X + getCategoryButtonXOffset();
        int visibleEntries = Math.min(GadCraftClientState.queuedCrafts().size(), getQueueVisibleEntryCount());
        for (int index = 0; index < visibleEntries; index++) {
            int slotY = getQueueEntryY(index);
            if (isWithin(mouseX, mouseY, slotX, slotY, CATEGORY_BUTTON_SIZE, CATEGORY_BUTTON_SIZE)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 8 px of padding plus slots and gaps; 3 entries give 8 + 3*18 + 2*2 = 66.
     */
    private int getQueuePanelHeight() {
        return 8 + getQueueVisibleEntryCount() * CATEGORY_BUTTON_SIZE + Math.max(0, getQueueVisibleEntryCount() - 1) * CATEGORY_GAP;
    }

    /**
     * Without a lookup the base is 42 + 9 + 4 + 12 = 67; with one, the panel starts 8 px below the
     * lookup panel plus room for the title. The value is clamped so the panel's bottom stays 8 px
     * above the window's bottom. It is an offset from the window's top, and callers add f_97736_.
     */
    private int getQueuePanelY() {
        int baseY = hasContextualLookup()
                ? getLookupPanelY() + getLookupPanelHeight() + 9 + QUEUE_TITLE_SPACING + 8
                : 42 + 9 + QUEUE_TITLE_SPACING + 12;
        // Keep the queue panel above the bottom edge of the screen
        return Math.min(baseY, f_97727_ - getQueuePanelHeight() - QUEUE_PANEL_BOTTOM_MARGIN);
    }

    /**
     * Fits as many 20 px entries as the height below the start allows: available = max(18, window
     * height - start - 16) and count = max(1, (available + 2) / 20). For a 240 px window and a
     * start of 67, available is 157 and the count is 159 / 20 = 7.
     */
    private int getQueueVisibleEntryCount() {
        int queueEntryStartY = hasContextualLookup()
                ? (getLookupPanelY() + getLookupPanelHeight() + 9 + QUEUE_TITLE_SPACING + 8)
                : (42 + 9 + QUEUE_TITLE_SPACING + 12);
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

    /**
     * Absolute Y: window top + panel offset + 4 px padding + 20 px per entry.
     */
    private int getQueueEntryY(int queueVisibleIndex) {
        return f_97736_
                + getQueuePanelY()
                + 4
                + queueVisibleIndex * 20;
    }

    /**
     * Finds the recipe a right click would craft for this ingredient and picks two icons for the
     * hint. The output icon is that recipe's result; the input icon is the first nested ingredient
     * the player holds any of, or else the first with a non-empty display stack. Returns null when
     * the feature is off, nothing produces the ingredient, no candidate is recursively craftable,
     * an icon is empty, or input and output are the same item.
     */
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

        // Searches all of the menu's recipes every frame that this tooltip is shown.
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
        // Index -1 makes countAvailableItems skip its special cases and sum the matching
        // crafting-slot stacks.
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

    /**
     * Works out where the tooltip box lies with its own arithmetic. The box goes 12 px right of
     * and 12 px above the pointer, flips left when it would pass f_96543_, and is kept 4 px from
     * the top and 6 px inside f_96544_. Lines are taken as 11 px apart, and the icon row goes one
     * line below the "RMB to Craft:" marker.
     */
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

        // If the marker is not found, index 0 is used through the max below.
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
        // The lower bound equals the starting value and the upper bound is never below it, so the
        // icons always start 8 px inside the tooltip.
        leftGroupX = Math.max(minLeftGroupX, Math.min(leftGroupX, maxLeftGroupX));

        int rowY = rmbLineY + (9 + 2) + 1;
        int minInnerY = tooltipY + 2;
        int maxInnerY = tooltipY + Math.max(2, tooltipHeight - 18);
        // Kept inside the tooltip's box, so the icons stay within it near a screen edge.
        rowY = Mth.m_14045_(rowY, minInnerY, maxInnerY);

        // Drawn with a z offset of 450 inside a pushed pose, so the icons layer above the tooltip;
        // the pose is popped at the end.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 450.0F);
        // Input icon, then "->" 18 px to its right and 4 px lower, then the output icon 34 px to
        // the right.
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

    /**
     * Hit-tests the six visible rows. Any row click leaves manual mode. Clicking a different
     * recipe also closes open selectors, resets the amount to 1 and the ingredient scroll to 0,
     * and asks for the row to be revealed; clicking the selected row again keeps them. The id is
     * stored at once, so later list rebuilds keep it selected.
     */
    private boolean selectRecipeAt(
            double mouseX,
            double mouseY
    ) {
        List<GadCraftingRecipe> displayedRecipes =
                getDisplayedRecipes();
        if (displayedRecipes.isEmpty()) {
            return false;
        }
        for (int rowIndex = 0; rowIndex < LIST_VISIBLE_ROWS; rowIndex++) {
            int dataIndex = scrollOffset + rowIndex;
            if (dataIndex >= displayedRecipes.size()) {
                break;
            }

            int rowX =
                    f_97735_ + LIST_X + 4;
            int rowY =
                    f_97736_
                            + 30
                            + rowIndex * LIST_ROW_HEIGHT;
            if (!isWithin(
                    mouseX,
                    mouseY,
                    rowX,
                    rowY,
                    getListRowWidth(),
                    LIST_ROW_CONTENT_HEIGHT
            )) {
                continue;
            }

            // Passed false because the buttons are refreshed further down anyway.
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

    /**
     * Three paths. While GadCraftClientState reports an active craft, the button queues the
     * selected recipe when canQueueSelectedRecipe allows it, and otherwise cancels the running
     * craft. In manual mode it sends the grid's slot list, but only when the local preview finds a
     * recipe. Otherwise it sends the selected recipe with the clamped amount and every per-type
     * selection.
     */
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

    /**
     * Keeps selectedRecipeIndex consistent with the list. An empty list resets everything.
     * Otherwise the remembered id wins if it is still listed; if it is filtered out, the selection
     * becomes -1 instead of moving to another row; with no id remembered, the old index is clamped
     * into range and its recipe remembered. A changed selection resets ingredient scroll and
     * selectors, and then the scroll offsets and the amount are clamped.
     */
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

        // List scroll runs from 0 to size - 6; 10 recipes allow 0..4.
        scrollOffset =
                Mth.m_14045_(
                        scrollOffset,
                        0,
                        Math.max(
                                0,
                                displayedRecipes.size()
                                        - LIST_VISIBLE_ROWS
                        )
                );
        // Manual mode measures against the inventory option grid, hence the null recipe.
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
        // Amount examples: 12 with an upper bound of 5 becomes 5; a bound of 0 still allows 1;
        // single-craft and dye recipes are pinned to 1.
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
        // Passed false, so text the player is typing is left alone.
        syncCraftAmountBox(false);
        refreshTagSelectionButtons();
    }

    /**
     * Sets the craft button's label and activity and the state of the amount controls for the
     * current mode. During an active craft the label is queue or Cancel, the button is always
     * active, and amount controls appear only when queueing. In manual mode it shows the
     * manual-craft label, is active when the preview is craftable, and hides the amount controls.
     * In normal mode the label depends on whether the queue has entries.
     */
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
        // True when the open selector's chosen members add up to the ingredient's count, e.g. 4 of
        // 4. While a selector is open, the amount controls unlock only then.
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

        // With manual tag choices this is the simulated count from
        // getManualTagSelectionMaxCraftable; otherwise it is the cached maximum.
        int maxCraftableAmount =
                getEffectiveMaxCraftable(
                        selectedRecipe
                );
        // Uses the live text while the amount box has focus, so an empty box gives 0 and keeps
        // crafting disabled until a number is typed.
        int requestedCraftAmount =
                getRequestedCraftAmount();
        // Dye recipes need a chosen dye plus either a leather source in the inventory or a
        // craftable shulker selection.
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
        // Any queued entry changes the label to queue and lets plain recipes be submitted even
        // without ingredients on hand.
        boolean queueSelection =
                !GadCraftClientState
                        .queuedCrafts()
                        .isEmpty();
        // Plain recipes only: no selector type, no manual tag choices, and a requested amount of
        // at least 1.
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
        // Never active while a tag selector is open. Each special type needs its own readiness
        // check. A plain recipe needs a requested amount within 1..maximum, or a non-empty queue,
        // or availability through recursive crafting within the upper bound.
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
                                                || (
                                                getCraftCheck(selectedRecipe) == GadCraftingMenu.CraftCheckResult.AVAILABLE_VIA_RECURSIVE_CRAFT
                                                        && requestedCraftAmount >= 1
                                                        && requestedCraftAmount <= getCraftAmountUpperBound(selectedRecipe)
                                        )
                                )
                        )
                );
        // In normal mode minus and plus are always shown, and enabled only for multi-craft recipes
        // with a positive maximum and no unfinished open selector.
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
        // Editable when no recipe is selected, or for a multi-craft recipe whose manual tag
        // choices, if any, allow at least one craft and whose open selector, if any, is complete.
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

    /**
     * A recipe can be queued when timed crafting is on, manual mode is closed, and it is not the
     * recipe currently running. For the running recipe the button shows Cancel with the progress
     * bar instead.
     */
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

    /**
     * Overlays progress on the craft button only when the selected recipe is the running one, the
     * case where the button reads Cancel.
     */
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
        // Example: progress 0.25 on a 74 px button gives 18.5, which rounds to 19 px; the top and
        // bottom lines always span the full width.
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

    /**
     * Hidden and inactive in manual mode. Otherwise it is shown, active only while a recipe is
     * selected, and labelled with a filled or an empty star.
     */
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

    /**
     * May rebuild the list through getDisplayedRecipes; returns null for index -1 or for an index
     * past the end.
     */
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

    /**
     * Every read of the list goes through here, so a dirty flag set by any filter change takes
     * effect before the list is used.
     */
    private List<GadCraftingRecipe>
    getDisplayedRecipes() {
        if (displayedRecipesDirty) {
            rebuildDisplayedRecipes();
        }
        return displayedRecipes;
    }

    /**
     * Any change of text restarts the list at the top and revalidates the selection.
     */
    private void onSearchChanged() {
        markDisplayedRecipesDirty();
        scrollOffset = 0;
        ensureValidSelection();
        updateCraftButton();
    }

    /**
     * While the player types, only the button state is refreshed, so intermediate values are not
     * clamped. Text set by code, when editingCraftAmount is false, is committed at once.
     */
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

    /**
     * Flips the filter, relabels its button and rebuilds the list from the top.
     */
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

    /**
     * A lookup copies the stack as a single item and switches the category to ALL so every recipe
     * is searched, then clears the selection index. ensureValidSelection may still reselect the
     * remembered recipe if it passes the lookup.
     */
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

    /**
     * One button per category, 20 px apart, in the panel left of the window. Labels stay empty;
     * renderCategoryIcons draws each category's icon on top.
     */
    private void initCategoryButtons() {
        categoryButtons.clear();
        buttonCategories.clear();
        for (int i = 0; i < RecipeCategory.values().length; i++) {
            final RecipeCategory category = RecipeCategory.values()[i];
            Button button = Button.m_253074_(Component.m_237119_(), ignored -> selectCategory(category))
                    .m_252987_(this.f_97735_ + CATEGORY_X + getCategoryButtonXOffset(), this.f_97736_ + getCategoryPanelY() + 4 + i * 20, CATEGORY_BUTTON_SIZE, CATEGORY_BUTTON_SIZE)
                    .m_253136_();
            categoryButtons.add(this.m_142416_(button));
            buttonCategories.add(category);
        }
        refreshCategoryButtons();
    }

    /**
     * lookupButtons.size() is read before each add, so it serves as the row index: 0 for USES and
     * 1 for RECIPES.
     */
    private void initLookupButtons() {
        lookupButtons.clear();
        lookupButtonModes.clear();
        for (ContextualLookupMode mode : ContextualLookupMode.buttonModes()) {
            Button button = Button.m_253074_(Component.m_237119_(), ignored -> selectContextualLookupMode(mode))
                    .m_252987_(this.f_97735_ + LOOKUP_PANEL_X + getCategoryButtonXOffset(), this.f_97736_ + getLookupPanelY() + 4 + lookupButtons.size() * 20, CATEGORY_BUTTON_SIZE, CATEGORY_BUTTON_SIZE)
                    .m_253136_();
            lookupButtons.add(this.m_142416_(button));
            lookupButtonModes.add(mode);
        }
        refreshLookupButtons();
    }

    /**
     * A single button at the top of the right-hand column, 4 px inside its panel.
     */
    private void initManualCraftButton() {
        Button button = Button.m_253074_(Component.m_237119_(), ignored -> toggleManualCraftMode())
                .m_252987_(this.f_97735_ + LOOKUP_PANEL_X + getCategoryButtonXOffset(), this.f_97736_ + MANUAL_BUTTON_PANEL_Y + 4, CATEGORY_BUTTON_SIZE, CATEGORY_BUTTON_SIZE)
                .m_253136_();
        this.manualCraftButton = this.m_142416_(button);
        refreshManualCraftButton();
    }

    /**
     * For 11 categories: 8 + 11*18 + 10*2 = 226 px.
     */
    private int getCategoryPanelHeight() {
        return 8 + RecipeCategory.values().length * CATEGORY_BUTTON_SIZE + Math.max(0, RecipeCategory.values().length - 1) * CATEGORY_GAP;
    }

    /**
     * Centred vertically on the window; the value is negative when the window is shorter than the
     * panel.
     */
    private int getCategoryPanelY() {
        return (this.f_97727_ - getCategoryPanelHeight()) / 2;
    }

    /**
     * Centres an 18 px button in the 28 px side panels: (28 - 18) / 2 = 5.
     */
    private int getCategoryButtonXOffset() { return 5; }

    /**
     * For two modes: 8 + 2*18 + 2 = 46 px, centred the same way as the category panel.
     */
    private int getLookupPanelHeight() {
        return 8 + ContextualLookupMode.buttonModes().size() * CATEGORY_BUTTON_SIZE + Math.max(0, ContextualLookupMode.buttonModes().size() - 1) * CATEGORY_GAP;
    }

    private int getLookupPanelY() {
        return (this.f_97727_ - getLookupPanelHeight()) / 2;
    }

    /**
     * Choosing a category ends any lookup and manual mode, so the category filters the whole
     * recipe set.
     */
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

    /**
     * The current category's button is set inactive, which marks it as the one selected.
     */
    private void refreshCategoryButtons() {
        for (int i = 0; i < categoryButtons.size(); i++) {
            Button button = categoryButtons.get(i);
            RecipeCategory category = buttonCategories.get(i);
            button.f_93623_ = category != selectedCategory;
        }
    }

    /**
     * Ignored when there is no lookup or the mode is already current.
     */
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

    /**
     * Lookup buttons appear only while a lookup exists, and the current mode's button is inactive.
     */
    private void refreshLookupButtons() {
        boolean enabled = hasContextualLookup();
        for (int i = 0; i < lookupButtons.size(); i++) {
            Button button = lookupButtons.get(i);
            ContextualLookupMode mode = lookupButtonModes.get(i);
            button.f_93624_ = enabled;
            button.f_93623_ = enabled && mode != contextualLookupMode;
        }
    }

    /**
     * Reads the config on each call; if manual crafting has been turned off while the view is
     * open, the view is closed.
     */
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

    /**
     * Needs both a mode other than NONE and a non-empty stack.
     */
    private boolean hasContextualLookup() {
        return contextualLookupMode != ContextualLookupMode.NONE && !contextualLookupStack.m_41619_();
    }

    private void clearContextualLookup() {
        contextualLookupStack = ItemStack.f_41583_;
        contextualLookupMode = ContextualLookupMode.NONE;
        refreshLookupButtons();
    }

    /**
     * Toggles the manual grid. Opening it drops any lookup, targets the first empty cell, clears
     * invalid grid slots and refreshes every dependent button.
     */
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

    /**
     * Grid assignments are kept, so reopening shows the previous grid as filtered by
     * sanitizeManualCraftSelections.
     */
    private void closeManualCraftMode(boolean updateCraftButton) {
        manualCraftingOpen = false;
        activeManualGridCell = -1;
        ingredientScrollOffset = 0;
        if (updateCraftButton) {
            refreshTagSelectionButtons();
            refreshFireworkButtons();
            updateFavoriteButton();
            updateCraftButton();
        }
        refreshManualCraftButton();
    }

    /**
     * 3x3 when a crafting table is reachable, 2x2 otherwise; cell indices run row by row for the
     * current size.
     */
    private int getManualGridSize() {
        return hasAccessibleCraftingTable() ? 3 : 2;
    }

    /**
     * 9 or 4. manualGridSourceSlots always has 9 entries, and in 2x2 mode only the first 4 are
     * used.
     */
    private int getManualActiveCellCount() {
        int gridSize = getManualGridSize();
        return gridSize * gridSize;
    }

    /**
     * The first cell without a source slot; when every cell is filled, cell 0.
     */
    private int findFirstEditableManualGridCell() {
        for (int i = 0; i < getManualActiveCellCount(); i++) {
            if (manualGridSourceSlots[i] < 0) {
                return i;
            }
        }
        return getManualActiveCellCount() > 0 ? 0 : -1;
    }

    /**
     * Clears grid cells that lie outside the current size, point at an invalid or empty slot, or
     * would take more items from a slot than its stack holds. Cells are scanned in order, so with
     * a stack of 2 and three cells on that slot, the third is cleared. It also moves an active
     * cell that was left outside a smaller grid.
     */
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

    /**
     * Special recipe types use a chosen source item at a fixed ingredient index, so those indices
     * return that source's count, or the available count of the fixed second item, instead of
     * every matching stack.
     */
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
        // All other cases, including index -1, sum the matching stacks over the first
        // CRAFTING_SLOT_COUNT inventory slots.
        int total = 0;
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
            ItemStack stack = this.f_97732_.getInventory().m_8020_(slot);
            if (ingredient.ingredient().test(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * The caches are rebuilt only when the hash changes, and the list is marked dirty only while
     * showCraftableOnly or a lookup is active.
     */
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

    /**
     * Mixes in each crafting slot's item id, count and tag, then the three table settings and
     * whether a table is reachable, with the 31 * hash + value pattern. A change in any of these
     * triggers a cache rebuild.
     */
    private int computeScreenStateHash() {
        int hash = 1;
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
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

    /**
     * Asks the menu for each recipe's craft check and maximum. A recipe counts as craftable when
     * its maximum is above 0 or when it can be made through recursive crafting.
     */
    private void rebuildInventoryDrivenStates() {
        craftableStates.clear();
        maxCraftableStates.clear();
        craftCheckStates.clear();
        for (GadCraftingRecipe recipe : this.f_97732_.getRecipes()) {
            GadCraftingMenu.CraftCheckResult craftCheck = this.f_97732_.getCraftCheck(recipe);
            int maxCraftable = this.f_97732_.getMaxCraftable(recipe);
            craftCheckStates.put(recipe.m_6423_(), craftCheck);
            maxCraftableStates.put(recipe.m_6423_(), maxCraftable);
            craftableStates.put(recipe.m_6423_(), maxCraftable > 0 || craftCheck == GadCraftingMenu.CraftCheckResult.AVAILABLE_VIA_RECURSIVE_CRAFT);
        }
    }

    /**
     * The recipe being crafted always counts as craftable. Pot, firework, shulker and repair
     * recipes are judged live from the current selection instead of the cache, since their result
     * depends on that selection.
     */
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
        // All other recipes read the cache filled by rebuildInventoryDrivenStates.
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

    /**
     * Builds the list in menu order, dropping recipes that fail, in this order: the lookup, the
     * category or favourites, the craftable-only filter, and the search text, matched as a trimmed
     * lower-case substring of the display name. Clears the dirty flag at the end.
     */
    private void rebuildDisplayedRecipes() {
        displayedRecipes.clear();
        String filter = searchBox == null ? "" : searchBox.m_94155_().trim().toLowerCase();

        for (GadCraftingRecipe recipe : this.f_97732_.getRecipes()) {
            ItemStack result = getDisplayResult(recipe);
            if (!matchesContextualLookup(recipe, result)) {
                continue;
            }
            // The Favorites category skips the category matcher and tests the favourites set
            // instead.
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

    /**
     * Without a lookup every recipe passes; USES tests the ingredients and RECIPES tests the
     * result.
     */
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

    /**
     * A recipe uses the item if one of its chosen source snapshots matches, or if any counted
     * ingredient accepts the lookup stack.
     */
    private boolean isContextualIngredientMatch(GadCraftingRecipe recipe) {
        if (matchesContextualTaggedSource(recipe)) {
            return true;
        }
        ItemStack lookupProbe = getContextualLookupMatchStack();
        return recipe.countedIngredients().stream().anyMatch(ingredient -> ingredient.ingredient().test(lookupProbe));
    }

    /**
     * Special recipes show a specific inventory item rather than a generic ingredient, so these
     * checks compare the lookup with those snapshots. Repair recipes return from here either way.
     */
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

    /**
     * The item must match. For a damageable lookup that is enough; otherwise a snapshot carrying
     * tag data must also compare equal to the lookup through ItemStack.m_150942_.
     */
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

    /**
     * Like matchesContextualSnapshot, except that tag data is compared only when both the result
     * and the lookup carry it.
     */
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

    /**
     * Commits any typed amount first, so the saved amount is the clamped value, then records
     * filters, scroll, selection and favourites.
     */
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

    /**
     * Loads only favourites, the category and the craftable flag; the rest is restored later in
     * setup, once the widgets exist.
     */
    private void restorePersistentState() {
        loadFavoritesFromDisk();
        selectedCategory = persistedCategory;
        showCraftableOnly = persistedShowCraftableOnly;
    }

    /**
     * Also asks for the row to be scrolled into view.
     */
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

    /**
     * Scrolls as little as needed: a row above the page becomes the first row, a row below it
     * becomes the last. Example: selected 10 with offset 2 (last visible 7) moves the offset to 10
     * - 6 + 1 = 5.
     */
    private void ensureSelectedRecipeVisible() {
        if (selectedRecipeIndex < scrollOffset) {
            scrollOffset = selectedRecipeIndex;
            return;
        }

        // The recipe list shows six rows at a time.
        int lastVisibleIndex = scrollOffset + LIST_VISIBLE_ROWS - 1;
        if (selectedRecipeIndex > lastVisibleIndex) {
            scrollOffset = selectedRecipeIndex - LIST_VISIBLE_ROWS + 1;
        }
    }

    /**
     * Steps the amount and wraps at the ends. With a bound of 8, minus at 1 gives 8 and plus at 8
     * gives 1; other steps stay within 1..8. A button press ends typing mode and rewrites the box
     * text.
     */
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

    /**
     * Set.add returns false for an id already present, in which case the id is removed instead.
     * Saves at once and rebuilds the list, which matters while the Favorites category is shown.
     */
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

    /**
     * Reads one recipe id per line, skipping blank lines and lines for which
     * ResourceLocation.m_135820_ returns null. The flag is set before reading, so this runs once.
     */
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
        } catch (IOException e) {
            // Not loaded: read again next time, and never written over with what was not read.
            favoritesLoaded = false;
        }
    }

    /**
     * Writes the ids sorted, so the file's content does not depend on set order. Nothing is
     * written until favourites have loaded, so a file that was never read is never overwritten;
     * write errors are ignored.
     */
    private static void saveFavoritesToDisk() {
        Path favoritesPath = getFavoritesFilePath();
        if (favoritesPath == null || !favoritesLoaded) {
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

    /**
     * config/gad-favorites.txt under the directory in the f_91069_ field of the
     * Minecraft.m_91087_() instance; null when either is unavailable.
     */
    private static Path getFavoritesFilePath() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91069_ == null) {
            return null;
        }
        return minecraft.f_91069_.toPath().resolve("config").resolve("gad-favorites.txt");
    }

    /**
     * Amount put in a packet: 1 for single-craft recipes, otherwise selectedCraftAmount clamped to
     * 1..upper bound.
     */
    private int getClampedCraftAmount(GadCraftingRecipe recipe) {
        if (recipe != null && isSingleCraftRecipe(recipe)) {
            return 1;
        }
        return Mth.m_14045_(selectedCraftAmount, 1, Math.max(1, getCraftAmountUpperBound(recipe)));
    }

    /**
     * Uses the live text while the box has focus, with empty text giving 0; otherwise the
     * committed amount.
     */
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

    /**
     * Writes selectedCraftAmount into the box unless the player is typing, and force overrides
     * that. The equality check means a sync right after a commit writes nothing when the text
     * already matches.
     */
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

    /**
     * Parses and clamps the typed text: empty becomes 1, "0" becomes 1, and 50 with a bound of 12
     * becomes 12. Single-craft recipes are forced to 1. Every path ends typing mode and rewrites
     * the box with the result.
     */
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

    /**
     * 1 for no recipe or a single-craft recipe; 9999 when queueing behind a running craft;
     * otherwise the effective maximum, floored at 1 so the controls always allow at least 1.
     */
    private int getCraftAmountUpperBound(GadCraftingRecipe recipe) {
        if (recipe == null || isSingleCraftRecipe(recipe)) {
            return 1;
        }

        // Queued crafting is not limited by the ingredients currently on hand.
        if (GadCraftClientState.isActive() && canQueueSelectedRecipe(recipe)) {
            return MAX_QUEUE_CRAFT_AMOUNT;
        }

        return Math.max(1, getEffectiveMaxCraftable(recipe));
    }

    /**
     * Icons sit 1 px inside the 18 px buttons, which centres the 16 px item.
     */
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
        if (manualCraftButton == null || !manualCraftButton.f_93624_) {
            return;
        }

        int iconX = manualCraftButton.m_252754_() + 1;
        int iconY = manualCraftButton.m_252907_() + 1;
        guiGraphics.m_280480_(new ItemStack(Items.f_41960_), iconX, iconY);
    }

    /**
     * For each visible lookup button, draws the looked-up item with its mode letter at the
     * bottom-right on a dark box, lifted 250 on z so the letter covers the item.
     */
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
            // Right-aligned: 16 - text width - 1, so a 5 px letter starts 10 px in.
            int overlayX = iconX + 16 - textWidth - 1;
            int overlayY = iconY + 16 - 9;
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 250.0F);
            guiGraphics.m_280509_(overlayX - 1, overlayY - 1, overlayX + textWidth + 1, overlayY + 9 - 2, -1072689136);
            guiGraphics.m_280056_(f_96547_, overlayText, overlayX, overlayY, -724514, false);
            guiGraphics.m_280168_().m_85849_();
        }
    }

    /**
     * Filters the grid assignments before drawing, so no cell shows an item that has left the
     * inventory. Then draws the grid, the "=>" arrow, the result box, the availability label and
     * the inventory option grid below.
     */
    private void renderManualCraftView(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        sanitizeManualCraftSelections();
        ManualCraftPreview preview = getManualCraftPreview();
        int gridSize = getManualGridSize();
        int gridX = getManualGridX();
        int gridY = getManualGridY();
        int cellSpan = MANUAL_GRID_CELL_SIZE + MANUAL_GRID_CELL_GAP;
        int resultBoxX = f_97735_ + MANUAL_RESULT_X;
        int resultBoxY = f_97736_ + MANUAL_RESULT_Y;
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.gad.manual_grid"), gridX, gridY - 9 - 3, 14212841, false);

        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int column = cellIndex % gridSize;
            int row = cellIndex / gridSize;
            int cellX = gridX + column * cellSpan;
            int cellY = gridY + row * cellSpan;
            boolean selected = activeManualGridCell == cellIndex;
            guiGraphics.m_280509_(cellX, cellY, cellX + MANUAL_GRID_CELL_SIZE, cellY + MANUAL_GRID_CELL_SIZE, selected ? -9609933 : -11776948);
            guiGraphics.m_280637_(cellX, cellY, MANUAL_GRID_CELL_SIZE, MANUAL_GRID_CELL_SIZE, -1250068);
            guiGraphics.m_280509_(cellX + MANUAL_GRID_CELL_SIZE - 1, cellY + 1, cellX + MANUAL_GRID_CELL_SIZE, cellY + MANUAL_GRID_CELL_SIZE - 1, -14803426);
            guiGraphics.m_280509_(cellX + 1, cellY + MANUAL_GRID_CELL_SIZE - 1, cellX + MANUAL_GRID_CELL_SIZE, cellY + MANUAL_GRID_CELL_SIZE, -14803426);

            ItemStack stack = getManualGridDisplayStack(cellIndex);
            if (!stack.m_41619_()) {
                renderItemWithDurabilityBar(guiGraphics, stack, cellX + 1, cellY + 1);
            }
        }

        // The arrow is centred on the grid height: for 3x3, (60 - 9) / 2 = 25, then 1 px higher.
        guiGraphics.m_280056_(f_96547_, "=>", gridX + gridSize * cellSpan + 6, gridY + Math.max(0, (gridSize * cellSpan - 9) / 2) - 1, 16052702, false);
        renderPanel(guiGraphics, resultBoxX, resultBoxY, MANUAL_RESULT_SIZE, MANUAL_RESULT_SIZE, -7566196, PANEL_LIGHT, PANEL_DARK, -12105913);
        if (!preview.result().m_41619_()) {
            renderItemWithDurabilityBar(guiGraphics, preview.result(), resultBoxX + 5, resultBoxY + 5);
        }

        Component availability = Component.m_237115_(preview.craftable() ? "screen.gad.available" : "screen.gad.unavailable")
                .m_6881_()
                .m_130940_(preview.craftable() ? ChatFormatting.GREEN : ChatFormatting.RED);
        int availabilityX = f_97735_ + DETAIL_X + DETAIL_WIDTH - 8 - f_96547_.m_92852_(availability);
        int availabilityY = f_97736_ + DETAIL_Y + 6;
        guiGraphics.m_280614_(f_96547_, availability, availabilityX, availabilityY, 16777215, false);

        int inventoryHeaderX = getIngredientGridX();
        int inventoryHeaderY = f_97736_ + DETAIL_Y + 18 + RESULT_BOX_SIZE + 8;
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("screen.gad.inventory"), inventoryHeaderX, inventoryHeaderY, 14212841, false);
        renderManualInventoryOptions(guiGraphics, getManualInventoryOptions(), inventoryHeaderX, inventoryHeaderY + 12);
        renderIngredientScrollbar(guiGraphics, null, inventoryHeaderX + getIngredientGridWidth() + INGREDIENT_SCROLLBAR_GAP, inventoryHeaderY + 12);
    }

    /**
     * Same three-column layout as the ingredient cells, on a 24 px row pitch. A cell is
     * highlighted when the active grid cell draws from its slot; its text shows cells using the
     * slot and remaining / total.
     */
    private void renderManualInventoryOptions(GuiGraphics guiGraphics, List<ManualInventoryOption> options, int gridX, int gridY) {
        int cellWidth = getIngredientCellWidth();
        int visibleRows = getVisibleIngredientRows(null);
        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        int endIndex = Math.min(options.size(), startIndex + INGREDIENT_GRID_COLUMNS * visibleRows);

        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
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

    /**
     * Builds a temporary crafting grid of single-item copies from the assigned slots and asks the
     * client level for a CraftingRecipe that matches it. A slot used by more cells than its stack
     * holds, no match, or an empty result each give the empty preview.
     */
    private ManualCraftPreview getManualCraftPreview() {
        sanitizeManualCraftSelections();
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return ManualCraftPreview.empty();
        }

        int gridSize = getManualGridSize();
        // Sized to the current grid, so a 2x2 layout is matched as 2x2.
        TransientCraftingContainer craftingGrid = new TransientCraftingContainer(f_97732_, gridSize, gridSize);
        // Counts how many grid cells draw from each inventory slot.
        Map<Integer, Integer> slotUsage = new HashMap<>();
        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int slotIndex = manualGridSourceSlots[cellIndex];
            if (slotIndex < 0) {
                craftingGrid.m_6836_(cellIndex, ItemStack.f_41583_);
                continue;
            }

            ItemStack stack = f_97732_.getInventory().m_8020_(slotIndex);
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

    /**
     * One entry per active cell, -1 for empty cells, in row order; the returned list is immutable.
     */
    private List<Integer> getManualGridSelectionPayload() {
        List<Integer> payload = new ArrayList<>(getManualActiveCellCount());
        for (int index = 0; index < getManualActiveCellCount(); index++) {
            payload.add(manualGridSourceSlots[index]);
        }
        return List.copyOf(payload);
    }

    /**
     * One option per non-empty crafting slot. Assigned counts scan all nine grid entries, which
     * hold only active cells after sanitizeManualCraftSelections.
     */
    private List<ManualInventoryOption> getManualInventoryOptions() {
        List<ManualInventoryOption> options = new ArrayList<>();
        Map<Integer, Integer> assignedCounts = new HashMap<>();
        for (int slotIndex : manualGridSourceSlots) {
            if (slotIndex >= 0) {
                assignedCounts.merge(slotIndex, 1, Integer::sum);
            }
        }

        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(f_97732_.getInventory()); slot++) {
            ItemStack stack = f_97732_.getInventory().m_8020_(slot);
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

    /**
     * A single-item copy of the cell's source stack, or empty for cells that are inactive or
     * unassigned.
     */
    private ItemStack getManualGridDisplayStack(int cellIndex) {
        if (cellIndex < 0 || cellIndex >= getManualActiveCellCount()) {
            return ItemStack.f_41583_;
        }

        int slotIndex = manualGridSourceSlots[cellIndex];
        if (slotIndex < 0 || slotIndex >= InventoryRecipeMatcher.getCraftingSlotCount(f_97732_.getInventory())) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = f_97732_.getInventory().m_8020_(slotIndex).m_41777_();
        if (!stack.m_41619_()) {
            stack.m_41764_(1);
        }
        return stack;
    }

    /**
     * Any mouse button selects the clicked cell as the target for the next inventory click.
     */
    private boolean clickManualCraftGrid(double mouseX, double mouseY, int button) {
        int gridSize = getManualGridSize();
        int cellSpan = MANUAL_GRID_CELL_SIZE + MANUAL_GRID_CELL_GAP;
        int gridX = getManualGridX();
        int gridY = getManualGridY();
        for (int cellIndex = 0; cellIndex < getManualActiveCellCount(); cellIndex++) {
            int column = cellIndex % gridSize;
            int row = cellIndex / gridSize;
            int cellX = gridX + column * cellSpan;
            int cellY = gridY + row * cellSpan;
            if (!isWithin(mouseX, mouseY, cellX, cellY, MANUAL_GRID_CELL_SIZE, MANUAL_GRID_CELL_SIZE)) {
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

    /**
     * Hit-tests the visible option cells with the renderer's geometry and assigns the clicked
     * slot.
     */
    private boolean clickManualInventoryOption(double mouseX, double mouseY) {
        List<ManualInventoryOption> options = getManualInventoryOptions();
        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int visibleRows = getVisibleIngredientRows(null);
        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        int endIndex = Math.min(options.size(), startIndex + INGREDIENT_GRID_COLUMNS * visibleRows);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * 24;
            if (!isWithin(mouseX, mouseY, cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT)) {
                continue;
            }

            assignManualGridSlot(options.get(optionIndex).slotIndex());
            return true;
        }
        return false;
    }

    /**
     * Fills the active cell, or else the first empty one, with the slot only if that slot still
     * has an item not assigned to another cell; a stack of 2 already used by two other cells is
     * refused. On success the target moves to the next empty cell after this one.
     */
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

    /**
     * Searches forward only; with no empty cell after it, the target stays put.
     */
    private int findNextManualGridCell(int currentCell) {
        for (int index = currentCell + 1; index < getManualActiveCellCount(); index++) {
            if (manualGridSourceSlots[index] < 0) {
                return index;
            }
        }
        return currentCell;
    }

    private int getManualGridX() {
        return f_97735_ + DETAIL_X + 12;
    }

    private int getManualGridY() {
        return f_97736_ + DETAIL_Y + 24;
    }

    /**
     * Thumb height = max(18, round(6 / count * 152)), and its position follows scrollOffset /
     * maxScroll. With 20 recipes the thumb is 46 px with 106 px of travel, and offset 7 of 14 puts
     * it 53 px down.
     */
    private void renderScrollbar(GuiGraphics guiGraphics, int recipeCount) {
        int scrollbarX = f_97735_ + LIST_X + LIST_WIDTH - LIST_SCROLLBAR_WIDTH - LIST_SCROLLBAR_PADDING;
        int scrollbarY = f_97736_ + LIST_SCROLLBAR_TOP;
        int scrollbarHeight = LIST_ROWS_HEIGHT;
        guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + LIST_SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, -14013910);
        guiGraphics.m_280637_(scrollbarX, scrollbarY, LIST_SCROLLBAR_WIDTH, scrollbarHeight, -986896);
        int maxScroll = Math.max(0, recipeCount - LIST_VISIBLE_ROWS);
        // When the list cannot scroll, the track is drawn filled with no separate thumb.
        if (maxScroll <= 0) {
            guiGraphics.m_280509_(scrollbarX + 1, scrollbarY + 1, scrollbarX + LIST_SCROLLBAR_WIDTH - 1, scrollbarY + scrollbarHeight - 1,
                    -7697782);
            return;
        }
        int thumbHeight = Math.max(18, Math.round(6.0F / recipeCount * scrollbarHeight));
        int thumbTravel = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + Math.round((float) scrollOffset / maxScroll * thumbTravel);
        guiGraphics.m_280509_(scrollbarX + 1, thumbY, scrollbarX + LIST_SCROLLBAR_WIDTH - 1, thumbY + thumbHeight,
                scrollbarDragging ? -4990582 : -6118750);
        guiGraphics.m_280637_(scrollbarX, thumbY, LIST_SCROLLBAR_WIDTH, thumbHeight, -14803426);
    }

    /**
     * Drawn only when the grid can scroll; the thumb is visible rows / total rows of the grid
     * height, and at least 12 px.
     */
    private void renderIngredientScrollbar(GuiGraphics guiGraphics, GadCraftingRecipe recipe, int scrollbarX,
            int scrollbarY) {
        int maxScroll = getIngredientMaxScroll(recipe);
        if (maxScroll <= 0) {
            return;
        }
        int scrollbarHeight = getIngredientGridHeight(recipe);
        guiGraphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + INGREDIENT_SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, -14013910);
        guiGraphics.m_280637_(scrollbarX, scrollbarY, INGREDIENT_SCROLLBAR_WIDTH, scrollbarHeight, -986896);
        int thumbHeight = Math.max(12,
                Math.round((float) getVisibleIngredientRows(recipe) / getIngredientRowCount(recipe) * scrollbarHeight));
        int thumbTravel = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + Math.round((float) ingredientScrollOffset / maxScroll * thumbTravel);
        guiGraphics.m_280509_(scrollbarX + 1, thumbY, scrollbarX + INGREDIENT_SCROLLBAR_WIDTH - 1, thumbY + thumbHeight,
                ingredientScrollbarDragging ? -4990582 : -6118750);
        guiGraphics.m_280637_(scrollbarX, thumbY, INGREDIENT_SCROLLBAR_WIDTH, thumbHeight, -14803426);
    }

    /**
     * The hit area is 12 px wide, starting 2 px left of the 8 px bar, which gives 2 px of slack on
     * each side; a click jumps the thumb to the pointer.
     */
    private boolean clickScrollbar(double mouseX, double mouseY) {
        int recipeCount = getDisplayedRecipes().size();
        int maxScroll = Math.max(0, recipeCount - LIST_VISIBLE_ROWS);
        if (maxScroll <= 0) {
            return false;
        }
        int scrollbarX = f_97735_ + LIST_X + LIST_WIDTH - LIST_SCROLLBAR_WIDTH - LIST_SCROLLBAR_PADDING;
        int scrollbarY = f_97736_ + LIST_SCROLLBAR_TOP;
        int scrollbarHeight = LIST_ROWS_HEIGHT;
        if (!isWithin(mouseX, mouseY, scrollbarX - 2, scrollbarY, 12, scrollbarHeight)) {
            return false;
        }
        updateScrollbarFromMouse(mouseY);
        return true;
    }

    /**
     * Same approach for the 6 px ingredient bar with a 10 px hit area; in manual mode it measures
     * the inventory option grid.
     */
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

    /**
     * Maps the pointer's place in the 152 px track to an offset: 76 px down with a maximum of 14
     * gives 0.5 * 14 = 7.
     */
    private void updateScrollbarFromMouse(double mouseY) {
        int recipeCount = getDisplayedRecipes().size();
        int maxScroll = Math.max(0, recipeCount - LIST_VISIBLE_ROWS);
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        int scrollbarY = f_97736_ + LIST_SCROLLBAR_TOP;
        int scrollbarHeight = LIST_ROWS_HEIGHT;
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

    /**
     * Scrolls one row per wheel event over the grid or its scrollbar; returns false when the grid
     * cannot scroll, so the list gets the event.
     */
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

    /**
     * Rows run from list x 4 to 182, leaving 4 px before the scrollbar at 186.
     */
    private int getListRowWidth() {
        return 178;
    }

    private int getIngredientGridX() {
        return f_97735_ + DETAIL_X + 12;
    }

    /**
     * Grid top = window top + 24 + 18 + 56 + 8 + 12 = window top + 118, or + 122 when the warning
     * is shown.
     */
    private int getIngredientGridY() {
        // The grid sits 4 px lower under the crafting-table warning, as renderSelectedRecipe draws it.
        GadCraftingRecipe recipe = manualCraftingOpen ? null : getSelectedRecipe();
        return f_97736_ + DETAIL_Y + 18 + RESULT_BOX_SIZE + 8 + 12 + (showsCraftingTableRequirement(recipe) ? 4 : 0);
    }

    /**
     * The warning shows only when the recipe needs a table, the config enforces that, and the menu
     * reports the required table as not present.
     */
    private boolean showsCraftingTableRequirement(GadCraftingRecipe recipe) {
        return recipe != null && recipe.requiresCraftingTable()
            && GadConfig.requireCraftingTableForLargeRecipes()
            && !this.f_97732_.hasRequiredCraftingTable(recipe);
    }

    private int getIngredientGridWidth() {
        return 152;
    }

    /**
     * (152 - 8) / 3 = 48, so three 48 px cells and two 4 px gaps fill the 152 px grid exactly.
     */
    private int getIngredientCellWidth() {
        return (getIngredientGridWidth() - 8) / INGREDIENT_GRID_COLUMNS;
    }

    private int getIngredientCellHeight(GadCraftingRecipe recipe) {
        // Selector cells are taller to make room for the -/+ buttons.
        if (recipe != null && (isDyeSelectionRecipe(recipe) || recipe.isFireworkRecipe() || recipe.isRepairItemRecipe()
                || isTagIngredientSelectorOpen(recipe))) {
            return 30;
        }
        return INGREDIENT_CELL_HEIGHT;
    }

    /**
     * Rows that fit between the grid top and the amount row: available = (top + 200 - 8) - (top +
     * 118) = 74, then (74 + 4) / pitch, clamped to 1..3. Plain cells (pitch 24) give 3 rows and
     * selector cells (pitch 34) give 2; with the warning, 70 still gives 3 and 2.
     */
    private int getVisibleIngredientRows(GadCraftingRecipe recipe) {
        int cellHeight = getIngredientCellHeight(recipe);
        int controlsTopY = f_97736_ + DETAIL_Y + DETAIL_HEIGHT - 28;
        int availableHeight = controlsTopY - 8 - getIngredientGridY();
        int rowPitch = cellHeight + INGREDIENT_CELL_GAP;
        return Mth.m_14045_((availableHeight + INGREDIENT_CELL_GAP) / rowPitch, 1, INGREDIENT_GRID_ROWS);
    }

    /**
     * Rows times cell height plus gaps: 3*20 + 2*4 = 68 for plain cells, 2*30 + 4 = 64 for
     * selectors.
     */
    private int getIngredientGridHeight(GadCraftingRecipe recipe) {
        int visibleRows = getVisibleIngredientRows(recipe);
        return visibleRows * getIngredientCellHeight(recipe) + (visibleRows - 1) * INGREDIENT_CELL_GAP;
    }

    private int getIngredientScrollbarX() {
        return getIngredientGridX() + getIngredientGridWidth() + INGREDIENT_SCROLLBAR_GAP;
    }

    /**
     * Width that takes wheel scrolling: grid, gap and scrollbar, 162 px.
     */
    private int getIngredientInteractiveWidth() {
        return getIngredientGridWidth() + INGREDIENT_SCROLLBAR_GAP + INGREDIENT_SCROLLBAR_WIDTH;
    }

    /**
     * Rows needed at three per row, rounded up, so 7 entries need 3 rows. Shulker recipes are
     * checked before the general dye case because they also count shulker cells.
     */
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

    /**
     * Rows hidden below the page, never negative.
     */
    private int getIngredientMaxScroll(GadCraftingRecipe recipe) {
        return Math.max(0, getIngredientRowCount(recipe) - getVisibleIngredientRows(recipe));
    }

    /**
     * The fill marks an open selector for this ingredient first, then a tag ingredient with a
     * manual choice. The second line shows available / needed, or chosen / needed once tag members
     * are chosen, coloured as complete or partial. "..." marks tag ingredients that can be clicked
     * open.
     */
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

    /**
     * For tag ingredients a chosen member is shown first, then a member that changes over time.
     * Special recipe types then show their chosen source snapshot or a fixed item at the matching
     * index, and decorated pots show nothing for non-tag ingredients. Otherwise the ingredient's
     * own display stack is used.
     */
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

    /**
     * The first chosen member, in insertion order, that the item registry resolves.
     */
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
        // floorMod keeps the index within 0..length - 1 even when adding a negative id hash made
        // cycleIndex negative.
        ItemStack displayStack = matchingStacks[Math.floorMod(cycleIndex, matchingStacks.length)].m_41777_();
        displayStack.m_41764_(1);
        return displayStack;
    }

    /**
     * Member cell of an open tag selector: item, chosen count, chosen / available, and -/+ strips
     * under the 20 px item area.
     */
    private void renderTagIngredientOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe,
            TagIngredientOption option, int x, int y, int width, int height) {
        int mainCellHeight = INGREDIENT_CELL_HEIGHT;
        int buttonY = y + mainCellHeight + LEATHER_DYE_BUTTON_GAP;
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
        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "+");
    }

    /**
     * Dye cell with the same layout; its counts come from the recipe's dye selection.
     */
    private void renderLeatherDyeCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, LeatherDyeOption dyeOption,
            int x, int y, int width, int height) {
        int mainCellHeight = INGREDIENT_CELL_HEIGHT;
        int buttonY = y + mainCellHeight + LEATHER_DYE_BUTTON_GAP;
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
        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "+");
    }

    /**
     * Shared -/+ strip drawing for every kind of selector cell.
     */
    private void renderLeatherDyeButton(GuiGraphics guiGraphics, int x, int y, int width, int height, String label) {
        guiGraphics.m_280509_(x, y, x + width, y + height, -10461088);
        guiGraphics.m_280637_(x, y, width, height, -1250068);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, -14803426);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width, y + height, -14803426);
        guiGraphics.m_280056_(f_96547_, label, x + (width - f_96547_.m_92895_(label)) / 2, y, -1250068, false);
    }

    /**
     * Only the -/+ strips respond: the left half decrements and the right half increments, both at
     * y + 22 and 8 px tall. The item area itself does nothing.
     */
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
        int maxVisibleIngredients = INGREDIENT_GRID_COLUMNS * getVisibleIngredientRows(recipe);
        List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);

        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        int endIndex = Math.min(dyeOptions.size(), startIndex + maxVisibleIngredients);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                LeatherDyeOption dyeOption = dyeOptions.get(optionIndex);
                adjustLeatherDyeSelection(recipe, dyeOption, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                LeatherDyeOption dyeOption = dyeOptions.get(optionIndex);
                adjustLeatherDyeSelection(recipe, dyeOption, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    /**
     * Entries below the shulker count act on source boxes; the rest act on dyes.
     */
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
        int maxVisibleOptions = INGREDIENT_GRID_COLUMNS * getVisibleIngredientRows(recipe);
        List<ShulkerBoxOption> shulkerOptions = getShulkerBoxOptions(recipe);
        List<LeatherDyeOption> dyeOptions = getLeatherDyeOptions(recipe);

        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        int endIndex = Math.min(shulkerOptions.size() + dyeOptions.size(), startIndex + maxVisibleOptions);
        for (int entryIndex = startIndex; entryIndex < endIndex; entryIndex++) {
            int visibleIndex = entryIndex - startIndex;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);

            if (entryIndex < shulkerOptions.size()) {
                ShulkerBoxOption option = shulkerOptions.get(entryIndex);
                if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                    adjustShulkerBoxSelection(recipe, option, -1);
                    updateCraftButton();
                    return true;
                }
                if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                    adjustShulkerBoxSelection(recipe, option, 1);
                    updateCraftButton();
                    return true;
                }
            } else {
                LeatherDyeOption dyeOption = dyeOptions.get(entryIndex - shulkerOptions.size());
                if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                    adjustLeatherDyeSelection(recipe, dyeOption, -1);
                    updateCraftButton();
                    return true;
                }
                if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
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
        int maxVisibleOptions = INGREDIENT_GRID_COLUMNS * getVisibleIngredientRows(recipe);
        int fixedIngredientCount = getFireworkFixedIngredients(recipe).size();
        List<FireworkOption> options = getFireworkOptions(recipe);
        // Fixed ingredients occupy the first cells, the adjustable options follow them
        int startIndex = Math.max(0, ingredientScrollOffset * INGREDIENT_GRID_COLUMNS - fixedIngredientCount);
        int endIndex = Math.min(options.size(), ingredientScrollOffset * INGREDIENT_GRID_COLUMNS + maxVisibleOptions - fixedIngredientCount);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            // Example: one row scrolled and two fixed ingredients, so optionIndex starts at max(0,
            // 3 - 2) = 1, and option 1 sits at visible index 1 + 2 - 3 = 0.
            int visibleIndex = optionIndex + fixedIngredientCount - ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
            FireworkOption option = options.get(optionIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                adjustFireworkOption(recipe, option, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                adjustFireworkOption(recipe, option, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    /**
     * Same strip hit test, applied to repair items.
     */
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
        int maxVisibleOptions = INGREDIENT_GRID_COLUMNS * getVisibleIngredientRows(recipe);
        List<RepairOption> options = getRepairOptions(recipe);
        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;
        int endIndex = Math.min(options.size(), startIndex + maxVisibleOptions);
        for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
            int visibleIndex = optionIndex - startIndex;
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
            RepairOption option = options.get(optionIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                adjustRepairSelection(recipe, option, -1);
                updateCraftButton();
                return true;
            }
            if (isWithin(mouseX, mouseY, cellX + cellWidth - buttonWidth, cellY + buttonYOffset, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT)) {
                adjustRepairSelection(recipe, option, 1);
                updateCraftButton();
                return true;
            }
        }
        return false;
    }

    /**
     * While a selector is open, the -/+ hit areas are 12 px tall from y + 20, 2 px beyond the
     * drawn 8 px strips on each side. While it is closed, only the 20 px item part of a plain
     * ingredient cell responds.
     */
    private boolean clickTagIngredientCell(double mouseX, double mouseY, int button) {
        GadCraftingRecipe recipe = getSelectedRecipe();
        // Dye recipes are skipped here; clickLeatherDyeCell and clickShulkerBoxOptionCell handle
        // their cells.
        if (recipe == null || isDyeSelectionRecipe(recipe)) {
            return false;
        }

        int gridX = getIngredientGridX();
        int gridY = getIngredientGridY();
        int cellWidth = getIngredientCellWidth();
        int cellHeight = getIngredientCellHeight(recipe);
        int visibleRows = getVisibleIngredientRows(recipe);
        int maxVisibleEntries = INGREDIENT_GRID_COLUMNS * visibleRows;
        int startIndex = ingredientScrollOffset * INGREDIENT_GRID_COLUMNS;

        if (isTagIngredientSelectorOpen(recipe)) {
            int buttonYOffset = 22;
            int buttonWidth = (cellWidth - 2) / 2;
            int buttonHitboxY = cellYToTagButtonHitboxOffset(buttonYOffset);
            int buttonHitboxHeight = 12;
            List<TagIngredientOption> tagOptions = getTagIngredientOptions(recipe, activeTagIngredientIndex);
            int endIndex = Math.min(tagOptions.size(), startIndex + maxVisibleEntries);
            for (int optionIndex = startIndex; optionIndex < endIndex; optionIndex++) {
                int visibleIndex = optionIndex - startIndex;
                int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
                int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
                int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
                int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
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
            int column = visibleIndex % INGREDIENT_GRID_COLUMNS;
            int row = visibleIndex / INGREDIENT_GRID_COLUMNS;
            int cellX = gridX + column * (cellWidth + INGREDIENT_CELL_GAP);
            int cellY = gridY + row * (cellHeight + INGREDIENT_CELL_GAP);
            CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
            if (isWithin(mouseX, mouseY, cellX, cellY, cellWidth, INGREDIENT_CELL_HEIGHT)) {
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

    /**
     * Crafts enough of a sub-recipe to cover this ingredient at the requested parent amount.
     * Example: 3 needed per craft, amount 4 and 5 on hand leave 12 - 5 = 7 short, and
     * craftCountNeeded turns that into sub-recipe crafts. With no shortfall it still asks for 1
     * unit. The choice is remembered, and the packet carries empty selections.
     */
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

    /**
     * The stored choice wins if it is still recursively craftable; otherwise the first recursively
     * craftable candidate in resolver order is used.
     */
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

    /**
     * Clamps to 0..available, or to 0..1 for shulker recipes, where a positive choice replaces all
     * others; a count that reaches 0 removes the entry.
     */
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

    /**
     * Sums dyes per item id over every slot up to the inventory's m_6643_(), then prunes choices
     * whose dye is gone or over-chosen. This runs from render and click paths, so it changes state
     * as a side effect.
     */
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
        // When nothing is left chosen, the first dye found is chosen at count 1, so a recipe
        // always has a default dye while any dye is in the inventory.
        if (selectionMap.isEmpty() && !options.isEmpty()) {
            LeatherDyeOption defaultOption = options.values().iterator().next();
            selectionMap.put(defaultOption.dyeId(), 1);
        }
        return new ArrayList<>(options.values());
    }

    /**
     * Fade: the recipe's first ingredient. Star: that first ingredient plus one item each for the
     * shape, trail and twinkle choices. Rocket: one f_42516_ and flight-many f_42403_. These cells
     * only inform and cannot be adjusted.
     */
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
                case FireworkHelper.SHAPE_LARGE_BALL -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42613_), 1));
                case FireworkHelper.SHAPE_STAR -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42587_), 1));
                case FireworkHelper.SHAPE_CREEPER -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42682_, Items.f_42683_, Items.f_42680_, Items.f_260451_, Items.f_42678_, Items.f_42679_, Items.f_42681_), 1));
                case FireworkHelper.SHAPE_BURST -> ingredients.add(new CountedIngredient(Ingredient.m_43929_(Items.f_42402_), 1));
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

    /**
     * Rockets offer firework stars per inventory slot; star and fade recipes offer dyes merged by
     * item id over the crafting slots.
     */
    private List<FireworkOption> getFireworkOptions(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return List.of();
        } else if (!recipe.isFireworkStarRecipe() && !recipe.isFireworkStarFadeRecipe()) {
            List<FireworkOption> options = new ArrayList<>();
            Map<Integer, Integer> starCounts = FireworkHelper.collectAvailableFireworkStarSlots(this.f_97732_.getInventory());
            starCounts.forEach((slotIndex, count) -> {
                ItemStack stack = this.f_97732_.getInventory().m_8020_(slotIndex);
                options.add(FireworkOption.forStar(slotIndex, FireworkHelper.copySingle(stack), count));
            });
            return options;
        } else {
            LinkedHashMap<ResourceLocation, FireworkOption> options = new LinkedHashMap<>();

            for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); i++) {
                ItemStack stack = this.f_97732_.getInventory().m_8020_(i);
                if (stack.m_41720_() instanceof DyeItem dyeItem) {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(dyeItem);
                    if (id != null) {
                        FireworkOption existing = options.get(id);
                        if (existing == null) {
                            options.put(id, FireworkOption.forDye(id, dyeItem, stack.m_41613_()));
                        } else {
                            options.put(id, FireworkOption.forDye(id, dyeItem, existing.availableCount() + stack.m_41613_()));
                        }
                    }
                }
            }

            return new ArrayList<>(options.values());
        }
    }

    /**
     * Option cell: an active fill when chosen, with the count text right-aligned.
     */
    private void renderFireworkOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, FireworkOption option, int x, int y, int width, int height) {
        int cellHeight = INGREDIENT_CELL_HEIGHT;
        int buttonY = y + cellHeight + LEATHER_DYE_BUTTON_GAP;
        int buttonWidth = (width - 2) / 2;
        boolean active = getFireworkOptionSelectionCount(recipe, option) > 0;

        guiGraphics.m_280509_(x, y, x + width, y + cellHeight, active ? 0xFF536E4F : 0xFF4C4C4C);
        guiGraphics.m_280637_(x, y, width, cellHeight, 0xFFECECEC);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + cellHeight - 1, 0xFF1E1E1E);
        guiGraphics.m_280509_(x + 1, y + cellHeight - 1, x + width, y + cellHeight, 0xFF1E1E1E);

        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);

        int selectedCount = getFireworkOptionSelectionCount(recipe, option);
        int color = selectedCount > 0 ? 0x8FE388 : 0xE57373;
        String selectedText = "x" + selectedCount;
        String capacityText = selectedCount + "/" + option.availableCount();
        int selectedTextX = x + width - 4 - this.f_96547_.m_92895_(selectedText);
        int capacityTextX = x + width - 4 - this.f_96547_.m_92895_(capacityText);
        guiGraphics.m_280056_(this.f_96547_, selectedText, selectedTextX, y + 2, color, false);
        guiGraphics.m_280056_(this.f_96547_, capacityText, capacityTextX, y + 11, color, false);

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "+");
    }

    /**
     * Each repair item is its own stack, so capacity is always 1.
     */
    private void renderRepairOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, RepairOption option, int x, int y, int width, int height) {
        int cellHeight = INGREDIENT_CELL_HEIGHT;
        int buttonY = y + cellHeight + LEATHER_DYE_BUTTON_GAP;
        int buttonWidth = (width - 2) / 2;
        boolean active = getRepairSelectionCount(recipe, option.slotIndex()) > 0;

        guiGraphics.m_280509_(x, y, x + width, y + cellHeight, active ? 0xFF536E4F : 0xFF4C4C4C);
        guiGraphics.m_280637_(x, y, width, cellHeight, 0xFFECECEC);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + cellHeight - 1, 0xFF1E1E1E);
        guiGraphics.m_280509_(x + 1, y + cellHeight - 1, x + width, y + cellHeight, 0xFF1E1E1E);

        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);

        int selectedCount = getRepairSelectionCount(recipe, option.slotIndex());
        int color = selectedCount > 0 ? 0x8FE388 : 0xE57373;
        String selectedText = "x" + selectedCount;
        String capacityText = selectedCount + "/1";
        int selectedTextX = x + width - 4 - this.f_96547_.m_92895_(selectedText);
        int capacityTextX = x + width - 4 - this.f_96547_.m_92895_(capacityText);
        guiGraphics.m_280056_(this.f_96547_, selectedText, selectedTextX, y + 2, color, false);
        guiGraphics.m_280056_(this.f_96547_, capacityText, capacityTextX, y + 11, color, false);

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "+");
    }

    /**
     * Shows 1/1 on the chosen source box and 0/1 on the others.
     */
    private void renderShulkerBoxOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, ShulkerBoxOption option, int x, int y, int width, int height) {
        int cellHeight = INGREDIENT_CELL_HEIGHT;
        int buttonY = y + cellHeight + LEATHER_DYE_BUTTON_GAP;
        int buttonWidth = (width - 2) / 2;
        boolean selected = getSelectedShulkerSourceSlot(recipe) == option.slotIndex();

        guiGraphics.m_280509_(x, y, x + width, y + cellHeight, selected ? 0xFF536E4F : 0xFF4C4C4C);
        guiGraphics.m_280637_(x, y, width, cellHeight, 0xFFECECEC);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + cellHeight - 1, 0xFF1E1E1E);
        guiGraphics.m_280509_(x + 1, y + cellHeight - 1, x + width, y + cellHeight, 0xFF1E1E1E);

        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);

        int color = selected ? 0x8FE388 : 0xE57373;
        String selectedText = selected ? "x1" : "x0";
        String capacityText = selected ? "1/1" : "0/1";
        int selectedTextX = x + width - 4 - this.f_96547_.m_92895_(selectedText);
        int capacityTextX = x + width - 4 - this.f_96547_.m_92895_(capacityText);
        guiGraphics.m_280056_(this.f_96547_, selectedText, selectedTextX, y + 2, color, false);
        guiGraphics.m_280056_(this.f_96547_, capacityText, capacityTextX, y + 11, color, false);

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, LEATHER_DYE_BUTTON_HEIGHT, "+");
    }

    /**
     * Rockets count stars per slot and star or fade recipes count dyes per id, each clamped to
     * 0..available, with entries at 0 removed. Sanitizing afterwards clears the maps the recipe
     * does not use.
     */
    private void adjustFireworkOption(GadCraftingRecipe recipe, FireworkOption option, int delta) {
        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        if (recipe.isFireworkRocketRecipe()) {
            int current = state.starSelections.getOrDefault(option.slotIndex(), 0);
            int newCount = Mth.m_14045_(current + delta, 0, option.availableCount());
            if (newCount <= 0) {
                state.starSelections.remove(option.slotIndex());
            } else {
                state.starSelections.put(option.slotIndex(), newCount);
            }
        } else {
            Map<ResourceLocation, Integer> selections = recipe.isFireworkStarFadeRecipe() ? state.fadeDyes : state.primaryDyes;
            int current = selections.getOrDefault(option.itemId(), 0);
            int newCount = Mth.m_14045_(current + delta, 0, option.availableCount());
            if (newCount <= 0) {
                selections.remove(option.itemId());
            } else {
                selections.put(option.itemId(), newCount);
            }
        }

        sanitizeFireworkState(recipe, state);
    }

    /**
     * Each slot holds 0 or 1, and the total is at most 2. Example: with two slots chosen, + on a
     * third gives capacity 2 - (2 - 0) = 0, so it stays unchosen.
     */
    private void adjustRepairSelection(GadCraftingRecipe recipe, RepairOption option, int delta) {
        LinkedHashMap<Integer, Integer> selections = getOrCreateRepairSelectionMap(recipe);
        int current = selections.getOrDefault(option.slotIndex(), 0);
        int total = getSelectedRepairItemCount(recipe);
        int remainingCapacity = 2 - (total - current);
        int newCount = Mth.m_14045_(current + delta, 0, Math.min(1, remainingCapacity));
        if (newCount <= 0) {
            selections.remove(option.slotIndex());
        } else {
            selections.put(option.slotIndex(), newCount);
        }
    }

    /**
     * + picks this box and replaces any other; - clears only if this box is the chosen one.
     */
    private void adjustShulkerBoxSelection(GadCraftingRecipe recipe, ShulkerBoxOption option, int delta) {
        int current = getSelectedShulkerSourceSlot(recipe);
        if (delta > 0) {
            shulkerSourceSelections.put(recipe.m_6423_(), option.slotIndex());
        } else if (current == option.slotIndex()) {
            shulkerSourceSelections.remove(recipe.m_6423_());
        }
    }

    /**
     * Lists the crafting slots where the recipe finds a usable shulker box, and forgets a chosen
     * slot that no longer qualifies.
     */
    private List<ShulkerBoxOption> getShulkerBoxOptions(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isShulkerBoxDyeRecipe()) {
            return List.of();
        }

        List<ShulkerBoxOption> options = new ArrayList<>();
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); i++) {
            ItemStack stack = this.f_97732_.getInventory().m_8020_(i);
            ItemStack source = recipe.getShulkerBoxSource(this.f_97732_.getInventory(), i);
            if (stack.m_41619_() || source.m_41619_()) {
                continue;
            }
            ItemStack display = source.m_41777_();
            display.m_41764_(1);
            options.add(new ShulkerBoxOption(i, display));
        }

        int selectedSlot = getSelectedShulkerSourceSlot(recipe);
        if (selectedSlot >= 0 && options.stream().noneMatch(option -> option.slotIndex() == selectedSlot)) {
            this.shulkerSourceSelections.remove(recipe.m_6423_());
        }

        return options;
    }

    /**
     * Lists crafting slots holding the first source's item for which m_41768_() holds, and prunes
     * stale choices. When nothing remains chosen and at least two options exist, it chooses the
     * first two.
     */
    private List<RepairOption> getRepairOptions(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isRepairItemRecipe()) {
            return List.of();
        }

        List<RepairOption> options = new ArrayList<>();
        Item repairItem = recipe.getRepairFirstSourceSnapshot().m_41720_();
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); i++) {
            ItemStack stack = this.f_97732_.getInventory().m_8020_(i);
            if (stack.m_41619_() || !stack.m_150930_(repairItem) || !stack.m_41768_()) {
                continue;
            }
            ItemStack display = stack.m_41777_();
            display.m_41764_(1);
            options.add(new RepairOption(i, display));
        }

        LinkedHashMap<Integer, Integer> selections = getOrCreateRepairSelectionMap(recipe);
        selections.entrySet().removeIf(entry -> entry.getValue() <= 0 || options.stream().noneMatch(option -> option.slotIndex() == entry.getKey()));
        if (selections.isEmpty() && options.size() >= 2) {
            selections.put(options.get(0).slotIndex(), 1);
            selections.put(options.get(1).slotIndex(), 1);
        }

        return options;
    }

    /**
     * Sanitized before every read, so stale slots or dyes are never previewed or sent.
     */
    private FireworkCraftSelection getFireworkSelection(GadCraftingRecipe recipe) {
        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        sanitizeFireworkState(recipe, state);
        return new FireworkCraftSelection(state.primaryDyes, state.fadeDyes, state.starSelections, state.flight, state.shape, state.trail, state.flicker);
    }

    private FireworkRecipeState getOrCreateFireworkState(GadCraftingRecipe recipe) {
        return this.fireworkSelections.computeIfAbsent(recipe.m_6423_(), ignored -> createDefaultFireworkState(recipe));
    }

    /**
     * Star and fade recipes start with the first available dye at count 1; rockets start with
     * nothing chosen.
     */
    private FireworkRecipeState createDefaultFireworkState(GadCraftingRecipe recipe) {
        FireworkRecipeState state = new FireworkRecipeState();
        if (recipe.isFireworkStarRecipe()) {
            List<FireworkOption> options = getFireworkOptions(recipe);
            if (!options.isEmpty()) {
                state.primaryDyes.put(options.get(0).itemId(), 1);
            }
        }
        if (recipe.isFireworkStarFadeRecipe()) {
            List<FireworkOption> fadeOptions = getFireworkOptions(recipe);
            if (!fadeOptions.isEmpty()) {
                state.fadeDyes.put(fadeOptions.get(0).itemId(), 1);
            }
        }
        sanitizeFireworkState(recipe, state);
        return state;
    }

    private int getFireworkOptionSelectionCount(GadCraftingRecipe recipe, FireworkOption option) {
        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        if (recipe.isFireworkRocketRecipe()) {
            return state.starSelections.getOrDefault(option.slotIndex(), 0);
        }

        Map<ResourceLocation, Integer> selections = recipe.isFireworkStarFadeRecipe() ? state.fadeDyes : state.primaryDyes;
        return selections.getOrDefault(option.itemId(), 0);
    }

    /**
     * Clamps flight and shape, then keeps only the kind of selection the recipe uses. Rocket stars
     * are pruned against the current star counts; dyes are pruned against counts summed over the
     * crafting slots, with the first available dye as the default when none remain.
     */
    private void sanitizeFireworkState(GadCraftingRecipe recipe, FireworkRecipeState state) {
        if (recipe == null || state == null) {
            return;
        }

        state.flight = Mth.m_14045_(state.flight, 1, 3);
        state.shape = Mth.m_14045_(state.shape, FireworkHelper.SHAPE_SMALL_BALL, FireworkHelper.SHAPE_BURST);

        if (recipe.isFireworkRocketRecipe()) {
            Map<Integer, Integer> availableStarCounts = FireworkHelper.collectAvailableFireworkStarSlots(this.f_97732_.getInventory());
            state.starSelections.entrySet().removeIf(entry -> !availableStarCounts.containsKey(entry.getKey()) || entry.getValue() <= 0 || entry.getValue() > availableStarCounts.get(entry.getKey()));
            state.primaryDyes.clear();
            state.fadeDyes.clear();
            return;
        }

        LinkedHashMap<ResourceLocation, Integer> dyes = recipe.isFireworkStarFadeRecipe() ? state.fadeDyes : state.primaryDyes;
        LinkedHashMap<ResourceLocation, Integer> availableDyeCounts = new LinkedHashMap<>();
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); i++) {
            ItemStack stack = this.f_97732_.getInventory().m_8020_(i);
            if (stack.m_41720_() instanceof DyeItem dyeItem) {
                ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(dyeItem);
                if (itemId != null) {
                    availableDyeCounts.merge(itemId, stack.m_41613_(), Integer::sum);
                }
            }
        }

        dyes.entrySet().removeIf(entry -> !availableDyeCounts.containsKey(entry.getKey()) || entry.getValue() <= 0 || entry.getValue() > availableDyeCounts.get(entry.getKey()));
        if (dyes.isEmpty() && !availableDyeCounts.isEmpty()) {
            ResourceLocation itemId = availableDyeCounts.keySet().iterator().next();
            dyes.put(itemId, 1);
        }

        if (recipe.isFireworkStarRecipe()) {
            state.fadeDyes.clear();
        } else {
            state.primaryDyes.clear();
        }
        state.starSelections.clear();
    }

    /**
     * Checks the items the chosen options need, such as the shape item for shapes other than the
     * default and flight-many f_42403_ for rockets, then requires a non-empty result for that
     * exact selection.
     */
    private boolean hasCraftableFireworkSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isFireworkRecipe()) {
            return false;
        }

        Inventory inventory = this.f_97732_.getInventory();
        FireworkCraftSelection selection = getFireworkSelection(recipe);
        if (recipe.isFireworkStarRecipe()) {
            List<DyeItem> primary = FireworkHelper.expandDyeSelections(selection.primaryDyes());
            if (primary.isEmpty() || countInventoryItem(inventory, Items.f_42403_) < 1) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_LARGE_BALL && countInventoryItem(inventory, Items.f_42613_) < 1) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_STAR && countInventoryItem(inventory, Items.f_42587_) < 1) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_BURST && countInventoryItem(inventory, Items.f_42402_) < 1) {
                return false;
            }
            if (selection.shape() == FireworkHelper.SHAPE_CREEPER
                && countInventoryItems(inventory, List.of(Items.f_42682_, Items.f_42683_, Items.f_42680_, Items.f_260451_, Items.f_42678_, Items.f_42679_, Items.f_42681_)) < 1) {
                return false;
            }
            if (selection.trail() && countInventoryItem(inventory, Items.f_42415_) < 1) {
                return false;
            }
            if (selection.flicker() && countInventoryItem(inventory, Items.f_42525_) < 1) {
                return false;
            }
            return !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
        }

        if (recipe.isFireworkStarFadeRecipe()) {
            return !recipe.getFireworkStarSource(inventory).m_41619_() && !FireworkHelper.expandDyeSelections(selection.fadeDyes()).isEmpty() && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
        }

        if (countInventoryItem(inventory, Items.f_42516_) < 1 || countInventoryItem(inventory, Items.f_42403_) < selection.flight()) {
            return false;
        }

        return !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
    }

    /**
     * Sums the stacks of one item over the crafting slots.
     */
    private int countInventoryItem(Inventory inventory, Item target) {
        int total = 0;
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(inventory); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_150930_(target)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * A stack is counted once, even if several listed items could match it.
     */
    private int countInventoryItems(Inventory inventory, List<Item> items) {
        int total = 0;
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(inventory); i++) {
            ItemStack stack = inventory.m_8020_(i);
            for (Item item : items) {
                if (stack.m_150930_(item)) {
                    total += stack.m_41613_();
                    break;
                }
            }
        }
        return total;
    }

    /**
     * Places the firework buttons for this frame. Star recipes show shape, trail and twinkle at x,
     * x + 62 and x + 118 (58 + 4, then 62 + 52 + 4); rockets show flight at x. Labels follow the
     * recipe's state, and refreshFireworkButtons then hides them all in manual mode or for other
     * recipes.
     */
    private void layoutFireworkButtons(GadCraftingRecipe recipe, int x, int y) {
        boolean showShape = recipe != null && recipe.isFireworkStarRecipe();
        boolean showRocket = recipe != null && recipe.isFireworkRocketRecipe();
        boolean showFirework = recipe != null && recipe.isFireworkRecipe();

        if (this.fireworkShapeButton != null) {
            this.fireworkShapeButton.f_93624_ = showShape;
            this.fireworkShapeButton.f_93623_ = showShape;
            this.fireworkShapeButton.m_252865_(x);
            this.fireworkShapeButton.m_253211_(y);
            this.fireworkShapeButton.m_93666_(Component.m_237113_(shapeLabel(getOrCreateFireworkState(recipe).shape)));
        }

        if (this.fireworkTrailButton != null) {
            this.fireworkTrailButton.f_93624_ = showShape;
            this.fireworkTrailButton.f_93623_ = showShape;
            this.fireworkTrailButton.m_252865_(x + 62);
            this.fireworkTrailButton.m_253211_(y);
            this.fireworkTrailButton.m_93666_(Component.m_237113_(getOrCreateFireworkState(recipe).trail ? "Trail On" : "Trail Off"));
        }

        if (this.fireworkFlickerButton != null) {
            this.fireworkFlickerButton.f_93624_ = showShape;
            this.fireworkFlickerButton.f_93623_ = showShape;
            this.fireworkFlickerButton.m_252865_(x + 118);
            this.fireworkFlickerButton.m_253211_(y);
            this.fireworkFlickerButton.m_93666_(Component.m_237113_(getOrCreateFireworkState(recipe).flicker ? "Twinkle On" : "Twinkle Off"));
        }

        if (this.fireworkFlightButton != null) {
            this.fireworkFlightButton.f_93624_ = showRocket;
            this.fireworkFlightButton.f_93623_ = showRocket;
            this.fireworkFlightButton.m_252865_(x);
            this.fireworkFlightButton.m_253211_(y);
            this.fireworkFlightButton.m_93666_(Component.m_237113_("Flight " + getOrCreateFireworkState(recipe).flight));
        }

        refreshFireworkButtons();
    }

    private void refreshFireworkButtons() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        boolean visible = !this.manualCraftingOpen && recipe != null && recipe.isFireworkRecipe();

        if (this.fireworkShapeButton != null && !visible) {
            this.fireworkShapeButton.f_93624_ = false;
            this.fireworkShapeButton.f_93623_ = false;
        }

        if (this.fireworkTrailButton != null && !visible) {
            this.fireworkTrailButton.f_93624_ = false;
            this.fireworkTrailButton.f_93623_ = false;
        }

        if (this.fireworkFlickerButton != null && !visible) {
            this.fireworkFlickerButton.f_93624_ = false;
            this.fireworkFlickerButton.f_93623_ = false;
        }

        if (this.fireworkFlightButton != null && !visible) {
            this.fireworkFlightButton.f_93624_ = false;
            this.fireworkFlightButton.f_93623_ = false;
        }
    }

    /**
     * Wraps with % 5; sanitizeFireworkState clamps the value into the helper's shape range the
     * next time the state is read.
     */
    private void cycleFireworkShape() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isFireworkStarRecipe()) {
            return;
        }

        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        state.shape = (state.shape + 1) % 5;
        updateCraftButton();
    }

    private void toggleFireworkTrail() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isFireworkStarRecipe()) {
            return;
        }

        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        state.trail = !state.trail;
        updateCraftButton();
    }

    private void toggleFireworkFlicker() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isFireworkStarRecipe()) {
            return;
        }

        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        state.flicker = !state.flicker;
        updateCraftButton();
    }

    /**
     * Cycles 1, 2, 3, 1.
     */
    private void cycleFireworkFlight() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !recipe.isFireworkRocketRecipe()) {
            return;
        }

        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        state.flight = state.flight >= 3 ? 1 : state.flight + 1;
        updateCraftButton();
    }

    private String shapeLabel(int shape) {
        return switch (shape) {
            case FireworkHelper.SHAPE_LARGE_BALL -> "Large";
            case FireworkHelper.SHAPE_STAR -> "Star";
            case FireworkHelper.SHAPE_CREEPER -> "Creeper";
            case FireworkHelper.SHAPE_BURST -> "Burst";
            default -> "Small";
        };
    }

    /**
     * Lists the inventory items the tag ingredient accepts, merged by item id with the first
     * slot's display copy, and prunes chosen members that are gone or over-chosen.
     */
    private List<TagIngredientOption> getTagIngredientOptions(GadCraftingRecipe recipe, int ingredientIndex) {
        if (recipe == null || ingredientIndex < 0 || ingredientIndex >= recipe.countedIngredients().size()) {
            return List.of();
        }

        CountedIngredient ingredient = recipe.countedIngredients().get(ingredientIndex);
        if (!ingredient.isTagIngredient()) {
            return List.of();
        }

        LinkedHashMap<ResourceLocation, TagIngredientOption> options = new LinkedHashMap<>();
        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); slot++) {
            ItemStack stack = this.f_97732_.getInventory().m_8020_(slot);
            if (stack.m_41619_() || !ingredient.ingredient().test(stack)) {
                continue;
            }

            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (itemId == null) {
                continue;
            }

            TagIngredientOption existing = options.get(itemId);
            ItemStack displayStack = stack.m_41777_();
            displayStack.m_41764_(1);
            if (existing == null) {
                options.put(itemId, new TagIngredientOption(ingredientIndex, itemId, displayStack, stack.m_41613_()));
            } else {
                options.put(itemId, new TagIngredientOption(ingredientIndex, itemId, existing.displayStack(), existing.availableCount() + stack.m_41613_()));
            }
        }

        // Drop selections that no longer match what the inventory holds.
        LinkedHashMap<ResourceLocation, Integer> selectionMap = getOrCreateTagIngredientSelectionMap(recipe, ingredientIndex);
        selectionMap.entrySet().removeIf(entry -> !options.containsKey(entry.getKey())
            || entry.getValue() <= 0
            || entry.getValue() > options.get(entry.getKey()).availableCount());

        return new ArrayList<>(options.values());
    }

    /**
     * Caps a member at min(available, count - chosen for the other members). Example: count 4,
     * others 3, this 0 and available 10 give a cap of 1.
     */
    private void adjustTagIngredientSelection(GadCraftingRecipe recipe, TagIngredientOption option, int delta) {
        LinkedHashMap<ResourceLocation, Integer> selectionMap = getOrCreateTagIngredientSelectionMap(recipe, option.ingredientIndex());
        int current = selectionMap.getOrDefault(option.itemId(), 0);
        int totalSelected = getSelectedTagIngredientCount(recipe, option.ingredientIndex());
        int remainingCapacity = recipe.countedIngredients().get(option.ingredientIndex()).count() - (totalSelected - current);
        int next = Mth.m_14045_(current + delta, 0, Math.min(option.availableCount(), remainingCapacity));
        if (next <= 0) {
            selectionMap.remove(option.itemId());
        } else {
            selectionMap.put(option.itemId(), next);
        }
    }

    /**
     * Each special type computes its result from the current selections; plain recipes use the
     * result computed from the inventory.
     */
    private ItemStack getDisplayResult(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return ItemStack.f_41583_;
        }

        if (recipe.isDecoratedPotRecipe()) {
            return recipe.getTagSelectedResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getTagIngredientSelectionPayload(recipe));
        }

        if (recipe.isFireworkRecipe()) {
            return recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getFireworkSelection(recipe));
        }

        if (recipe.isShulkerBoxDyeRecipe()) {
            return recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getSelectedLeatherDyes(recipe), getSelectedShulkerSourceSlot(recipe));
        }

        if (recipe.isRepairItemRecipe()) {
            return recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getRepairSelectionPayload(recipe));
        }

        if (!isDyeSelectionRecipe(recipe)) {
            return recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory());
        }

        return recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getSelectedLeatherDyes(recipe));
    }

    private void renderItemWithDurabilityBar(GuiGraphics guiGraphics, ItemStack stack, int x, int y) {
        guiGraphics.m_280480_(stack, x, y);
        renderDurabilityBar(guiGraphics, stack, x, y, 1.0F);
    }

    /**
     * The pose is restored before the bar, and the bar applies the scale in its own arithmetic so
     * it lines up with the enlarged item.
     */
    private void renderScaledItemWithDurabilityBar(GuiGraphics guiGraphics, ItemStack stack, int x, int y, float scale) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280480_(stack, 0, 0);
        guiGraphics.m_280168_().m_85849_();
        renderDurabilityBar(guiGraphics, stack, x, y, scale);
    }

    /**
     * Skips empty stacks and stacks for which m_150947_() is false. Offsets scale with the item:
     * at scale 2 the bar starts 4 px right and 26 px down and is 26 px wide; the filled part is
     * m_150948_() times the scale, in the opaque m_150949_() colour, drawn at z 200.
     */
    private void renderDurabilityBar(GuiGraphics guiGraphics, ItemStack stack, int x, int y, float scale) {
        if (stack.m_41619_() || !stack.m_150947_()) {
            return;
        }

        int barX = x + Math.round(2.0F * scale);
        int barY = y + Math.round(13.0F * scale);
        int barWidth = Math.max(1, Math.round(13.0F * scale));
        int filledWidth = Math.max(1, Math.round(stack.m_150948_() * scale));
        int barHeight = Math.max(1, Math.round(1.0F * scale));
        int backgroundHeight = Math.max(1, Math.round(2.0F * scale));
        int color = 0xFF000000 | stack.m_150949_();

        // Raise the bar above the rendered item.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
        guiGraphics.m_280509_(barX, barY, barX + barWidth, barY + backgroundHeight, 0xFF000000);
        guiGraphics.m_280509_(barX, barY, barX + filledWidth, barY + barHeight, color);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Special recipe types get descriptive names; the first matching check wins, so fade recipes
     * are tested before plain star recipes.
     */
    private Component getRecipeDisplayName(GadCraftingRecipe recipe, ItemStack result) {
        if (recipe == null) {
            return result.m_41786_();
        }

        if (recipe.isLeatherDyeRecipe()) {
            ItemStack sourceArmor = recipe.getLeatherArmorSnapshot();
            return Component.m_237113_("Dyed " + sourceArmor.m_41786_().getString());
        }

        if (recipe.isShulkerBoxDyeRecipe()) {
            return Component.m_237113_("Dyed " + result.m_41786_().getString());
        }

        if (recipe.isFireworkStarFadeRecipe()) {
            return Component.m_237113_("Custom Firework Star (Fade)");
        }
        if (recipe.isFireworkStarRecipe()) {
            return Component.m_237113_("Custom Firework Star");
        }
        if (recipe.isFireworkRocketRecipe()) {
            return Component.m_237113_("Custom Firework Rocket");
        }
        if (recipe.isSuspiciousStewRecipe()) {
            return Component.m_237113_("Suspicious Stew (" + recipe.getSuspiciousFlowerSnapshot().m_41786_().getString() + ")");
        }
        if (recipe.isTippedArrowRecipe()) {
            return Component.m_237113_("Tipped Arrows (" + recipe.getTippedArrowPotionSnapshot().m_41786_().getString() + ")");
        }
        if (recipe.isShieldDecorationRecipe()) {
            return Component.m_237113_("Decorated Shield (" + recipe.getShieldDecorationBannerSnapshot().m_41786_().getString() + ")");
        }
        if (recipe.isBannerDuplicationRecipe()) {
            return Component.m_237113_("Duplicate " + recipe.getBannerDuplicationSourceSnapshot().m_41786_().getString());
        }
        if (recipe.isMapCloningRecipe()) {
            return getMapRecipeDisplayName("Clone", recipe.getMapSourceSnapshot());
        }
        if (recipe.isMapExtendingRecipe()) {
            return getMapRecipeDisplayName("Extend", recipe.getMapSourceSnapshot());
        }
        if (recipe.isBookCloningRecipe()) {
            return Component.m_237113_("Clone " + recipe.getBookCloningSourceSnapshot().m_41786_().getString());
        }
        if (recipe.isDecoratedPotRecipe()) {
            return Component.m_237113_("Decorated Pot");
        }
        if (recipe.isRepairItemRecipe()) {
            return Component.m_237113_("Repair " + result.m_41786_().getString());
        }

        return result.m_41786_();
    }

    /**
     * Adds " (#id)" when MapItem.m_151131_ returns a map id.
     */
    private Component getMapRecipeDisplayName(String action, ItemStack sourceMap) {
        String mapName = sourceMap.m_41786_().getString();
        Integer mapId = MapItem.m_151131_(sourceMap);
        if (mapId == null) {
            return Component.m_237113_(action + " " + mapName);
        }

        return Component.m_237113_(action + " " + mapName + " (#" + mapId + ")");
    }

    /**
     * Expands counts into one list entry per dye, so 2 red becomes [red, red]; reading the options
     * here also applies their pruning and default dye.
     */
    private List<DyeItem> getSelectedLeatherDyes(GadCraftingRecipe recipe) {
        List<DyeItem> dyes = new ArrayList<>();
        for (LeatherDyeOption option : getLeatherDyeOptions(recipe)) {
            int selectedCount = getLeatherDyeSelectionCount(recipe, option.dyeId());
            for (int count = 0; count < selectedCount; count++) {
                dyes.add(option.dyeItem());
            }
        }
        return dyes;
    }

    private Map<ResourceLocation, Integer> getLeatherDyeSelectionMap(GadCraftingRecipe recipe) {
        return Map.copyOf(getOrCreateLeatherDyeSelectionMap(recipe));
    }

    private int getSelectedShulkerSourceSlot(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isShulkerBoxDyeRecipe()) {
            return -1;
        }

        return this.shulkerSourceSelections.getOrDefault(recipe.m_6423_(), -1);
    }

    private LinkedHashMap<ResourceLocation, Integer> getOrCreateLeatherDyeSelectionMap(GadCraftingRecipe recipe) {
        return this.leatherDyeSelections.computeIfAbsent(recipe.m_6423_(), ignored -> new LinkedHashMap<>());
    }

    private LinkedHashMap<Integer, LinkedHashMap<ResourceLocation, Integer>> getOrCreateTagIngredientSelections(GadCraftingRecipe recipe) {
        return this.tagIngredientSelections.computeIfAbsent(recipe.m_6423_(), ignored -> new LinkedHashMap<>());
    }

    private LinkedHashMap<ResourceLocation, Integer> getOrCreateTagIngredientSelectionMap(GadCraftingRecipe recipe, int ingredientIndex) {
        return getOrCreateTagIngredientSelections(recipe).computeIfAbsent(ingredientIndex, ignored -> new LinkedHashMap<>());
    }

    private LinkedHashMap<Integer, Integer> getOrCreateRepairSelectionMap(GadCraftingRecipe recipe) {
        return this.repairSelections.computeIfAbsent(recipe.m_6423_(), ignored -> new LinkedHashMap<>());
    }

    /**
     * Immutable copy that drops counts of 0 or less.
     */
    private Map<Integer, Integer> getRepairSelectionPayload(GadCraftingRecipe recipe) {
        LinkedHashMap<Integer, Integer> payload = new LinkedHashMap<>();
        getOrCreateRepairSelectionMap(recipe).forEach((slot, count) -> {
            if (count != null && count > 0) {
                payload.put(slot, count);
            }
        });
        return Map.copyOf(payload);
    }

    private int getRepairSelectionCount(GadCraftingRecipe recipe, int slotIndex) {
        return getOrCreateRepairSelectionMap(recipe).getOrDefault(slotIndex, 0);
    }

    private int getSelectedRepairItemCount(GadCraftingRecipe recipe) {
        return getOrCreateRepairSelectionMap(recipe).values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Needs at least two candidate items, exactly two chosen, and a non-empty repair result.
     */
    private boolean hasCraftableRepairSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isRepairItemRecipe()) {
            return false;
        }

        List<RepairOption> options = getRepairOptions(recipe);
        return options.size() >= 2
            && getSelectedRepairItemCount(recipe) == 2
            && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getRepairSelectionPayload(recipe)).m_41619_();
    }

    /**
     * Needs a chosen slot that still holds a usable box, a chosen dye and a non-empty result.
     */
    private boolean hasCraftableShulkerSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isShulkerBoxDyeRecipe()) {
            return false;
        }

        int selectedSlot = getSelectedShulkerSourceSlot(recipe);
        return selectedSlot >= 0
            && !recipe.getShulkerBoxSource(this.f_97732_.getInventory(), selectedSlot).m_41619_()
            && hasSelectedLeatherDyes(recipe)
            && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getSelectedLeatherDyes(recipe), selectedSlot).m_41619_();
    }

    /**
     * Needs every chosen member list to add up to its ingredient's count, then a non-empty result.
     */
    private boolean hasCraftableDecoratedPotSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isDecoratedPotRecipe() || !hasCompleteTagIngredientSelections(recipe)) {
            return false;
        }

        return !recipe.getTagSelectedResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getTagIngredientSelectionPayload(recipe)).m_41619_();
    }

    /**
     * Immutable copy of the per-ingredient choices that are not empty.
     */
    private Map<Integer, Map<ResourceLocation, Integer>> getTagIngredientSelectionPayload(GadCraftingRecipe recipe) {
        LinkedHashMap<Integer, Map<ResourceLocation, Integer>> payload = new LinkedHashMap<>();
        getOrCreateTagIngredientSelections(recipe).forEach((ingredientIndex, selectionMap) -> {
            if (!selectionMap.isEmpty()) {
                payload.put(ingredientIndex, Map.copyOf(selectionMap));
            }
        });
        return Map.copyOf(payload);
    }

    private int getTagIngredientSelectionCount(GadCraftingRecipe recipe, int ingredientIndex, ResourceLocation itemId) {
        return getOrCreateTagIngredientSelectionMap(recipe, ingredientIndex).getOrDefault(itemId, 0);
    }

    private int getSelectedTagIngredientCount(GadCraftingRecipe recipe, int ingredientIndex) {
        return getOrCreateTagIngredientSelectionMap(recipe, ingredientIndex).values().stream().mapToInt(Integer::intValue).sum();
    }

    private boolean hasTagIngredientSelection(GadCraftingRecipe recipe, int ingredientIndex) {
        return !getOrCreateTagIngredientSelectionMap(recipe, ingredientIndex).isEmpty();
    }

    private LinkedHashMap<Integer, ResourceLocation> getOrCreateSubRecipeSelections(GadCraftingRecipe recipe) {
        return this.subRecipeSelections.computeIfAbsent(recipe.m_6423_(), ignored -> new LinkedHashMap<>());
    }

    private void setSubRecipeSelection(GadCraftingRecipe recipe, int ingredientIndex, ResourceLocation subRecipeId) {
        getOrCreateSubRecipeSelections(recipe).put(ingredientIndex, subRecipeId);
        updateCraftButton();
    }

    private ResourceLocation getSelectedSubRecipe(GadCraftingRecipe recipe, int ingredientIndex) {
        return getOrCreateSubRecipeSelections(recipe).get(ingredientIndex);
    }

    private Map<Integer, ResourceLocation> getSubRecipeSelectionPayload(GadCraftingRecipe recipe) {
        LinkedHashMap<Integer, ResourceLocation> payload = new LinkedHashMap<>();
        getOrCreateSubRecipeSelections(recipe).forEach((ingredientIndex, subRecipeId) -> {
            if (subRecipeId != null) {
                payload.put(ingredientIndex, subRecipeId);
            }
        });
        return Map.copyOf(payload);
    }

    private void closeSubRecipeSelector() {
        this.activeSubRecipeIngredientIndex = -1;
        updateCraftButton();
    }

    /**
     * True once any ingredient has a non-empty manual choice.
     */
    private boolean hasManualTagSelections(GadCraftingRecipe recipe) {
        return recipe != null && getOrCreateTagIngredientSelections(recipe).values().stream().anyMatch(selectionMap -> !selectionMap.isEmpty());
    }

    /**
     * Every non-empty choice must point at a real ingredient and add up exactly to its count;
     * having no choices counts as complete.
     */
    private boolean hasCompleteTagIngredientSelections(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return false;
        }
        for (Map.Entry<Integer, LinkedHashMap<ResourceLocation, Integer>> entry : getOrCreateTagIngredientSelections(recipe).entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            if (entry.getKey() < 0 || entry.getKey() >= recipe.countedIngredients().size()) {
                return false;
            }
            if (getSelectedTagIngredientCount(recipe, entry.getKey()) != recipe.countedIngredients().get(entry.getKey()).count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Manual tag choices switch the maximum from the cached value to a simulated count.
     */
    private int getEffectiveMaxCraftable(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return 0;
        }
        if (hasManualTagSelections(recipe)) {
            return getManualTagSelectionMaxCraftable(recipe);
        }
        return getMaxCraftable(recipe);
    }

    /**
     * Simulates repeated crafts on copies of the crafting-slot stacks. Each round takes the chosen
     * members from the copies, then matches the other ingredients against what is left, and the
     * number of full rounds is returned. Example: 2 chosen items per craft with 5 on hand succeed
     * twice, and the third round fails, provided the other ingredients match.
     */
    private int getManualTagSelectionMaxCraftable(GadCraftingRecipe recipe) {
        if (recipe == null || !hasCompleteTagIngredientSelections(recipe) || !this.f_97732_.hasRequiredCraftingTable(recipe)) {
            return 0;
        }
        List<ItemStack> simulatedStacks = new ArrayList<>(InventoryRecipeMatcher.CRAFTING_SLOT_COUNT);
        for (int slot = 0; slot < InventoryRecipeMatcher.CRAFTING_SLOT_COUNT; slot++) {
            simulatedStacks.add(this.f_97732_.getInventory().m_8020_(slot).m_41777_());
        }
        List<CountedIngredient> remainingIngredients = new ArrayList<>();
        for (int ingredientIndex = 0; ingredientIndex < recipe.countedIngredients().size(); ingredientIndex++) {
            if (!hasTagIngredientSelection(recipe, ingredientIndex)) {
                remainingIngredients.add(recipe.countedIngredients().get(ingredientIndex));
            }
        }

        int crafted = 0;
        while (true) {
            boolean selectionFailed = false;
            for (Map.Entry<Integer, LinkedHashMap<ResourceLocation, Integer>> entry : getOrCreateTagIngredientSelections(recipe).entrySet()) {
                if (entry.getValue().isEmpty()) {
                    continue;
                }
                CountedIngredient ingredient = recipe.countedIngredients().get(entry.getKey());
                for (Map.Entry<ResourceLocation, Integer> selectionEntry : entry.getValue().entrySet()) {
                    if (!consumeSpecificTagSelection(simulatedStacks, ingredient, selectionEntry.getKey(), selectionEntry.getValue())) {
                        selectionFailed = true;
                        break;
                    }
                }
                if (selectionFailed) {
                    break;
                }
            }
            if (selectionFailed) {
                return crafted;
            }
            if (!InventoryRecipeMatcher.matchAgainstStacks(remainingIngredients, simulatedStacks).matched()) {
                return crafted;
            }
            crafted++;
        }
    }

    /**
     * Takes the requested number of that exact item from the copies in slot order, and returns
     * true only if all of them were found.
     */
    private boolean consumeSpecificTagSelection(List<ItemStack> simulatedStacks, CountedIngredient ingredient, ResourceLocation itemId, int requestedCount) {
        int remaining = requestedCount;
        for (int slot = 0; slot < simulatedStacks.size() && remaining > 0; slot++) {
            ItemStack stack = simulatedStacks.get(slot);
            ResourceLocation stackItemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (stack.m_41619_() || stackItemId == null || !stackItemId.equals(itemId) || !ingredient.ingredient().test(stack)) {
                continue;
            }
            int used = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(used);
            remaining -= used;
        }
        return remaining == 0;
    }

    /**
     * Recipe types whose amount is fixed at 1.
     */
    private boolean isSingleCraftRecipe(GadCraftingRecipe recipe) {
        return recipe != null && (isDyeSelectionRecipe(recipe)
                || recipe.isDecoratedPotRecipe()
                || recipe.isFireworkRecipe()
                || recipe.isShieldDecorationRecipe()
                || recipe.isMapExtendingRecipe()
                || recipe.isRepairItemRecipe());
    }

    private boolean isDyeSelectionRecipe(GadCraftingRecipe recipe) {
        return recipe != null && (recipe.isLeatherDyeRecipe() || recipe.isShulkerBoxDyeRecipe());
    }

    private boolean isTagIngredientSelectorOpen(GadCraftingRecipe recipe) {
        return recipe != null
                && this.activeTagIngredientIndex >= 0
                && this.activeTagIngredientIndex < recipe.countedIngredients().size()
                && recipe.countedIngredients().get(this.activeTagIngredientIndex).isTagIngredient();
    }

    /**
     * Opening a selector resets the ingredient page, and the amount to 1.
     */
    private void openTagIngredientSelector(int ingredientIndex) {
        this.activeTagIngredientIndex = ingredientIndex;
        this.ingredientScrollOffset = 0;
        this.selectedCraftAmount = 1;
        syncCraftAmountBox(true);
        refreshTagSelectionButtons();
    }

    private void closeTagIngredientSelector() {
        this.activeTagIngredientIndex = -1;
        this.ingredientScrollOffset = 0;
        refreshTagSelectionButtons();
        updateCraftButton();
    }

    /**
     * Clears only the choice of the ingredient whose selector is open.
     */
    private void resetActiveTagIngredientSelection() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !isTagIngredientSelectorOpen(recipe)) {
            return;
        }
        getOrCreateTagIngredientSelectionMap(recipe, this.activeTagIngredientIndex).clear();
        updateCraftButton();
    }

    /**
     * Reset and Done show only while a selector is open outside manual mode.
     */
    private void refreshTagSelectionButtons() {
        boolean visible = !this.manualCraftingOpen && isTagIngredientSelectorOpen(getSelectedRecipe());
        if (this.tagSelectionDoneButton != null) {
            this.tagSelectionDoneButton.f_93624_ = visible;
            this.tagSelectionDoneButton.f_93623_ = visible;
        }
        if (this.tagSelectionResetButton != null) {
            this.tagSelectionResetButton.f_93624_ = visible;
            this.tagSelectionResetButton.f_93623_ = visible;
        }
    }

    private int getLeatherDyeSelectionCount(GadCraftingRecipe recipe, ResourceLocation dyeId) {
        return getOrCreateLeatherDyeSelectionMap(recipe).getOrDefault(dyeId, 0);
    }

    private boolean hasSelectedLeatherDyes(GadCraftingRecipe recipe) {
        return !getSelectedLeatherDyes(recipe).isEmpty();
    }

    /**
     * A shadow offset 3 px down and right, then nested rectangles inset 0, 1, 5, 8 and 10 px.
     */
    private void renderWindow(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(this.f_97735_ + 3, this.f_97736_ + 3, this.f_97735_ + this.f_97726_ + 3, this.f_97736_ + this.f_97727_ + 3, WINDOW_SHADOW);
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, WINDOW_OUTER_DARK);
        guiGraphics.m_280509_(this.f_97735_ + 1, this.f_97736_ + 1, this.f_97735_ + this.f_97726_ - 1, this.f_97736_ + this.f_97727_ - 1, WINDOW_OUTER_LIGHT);
        guiGraphics.m_280509_(this.f_97735_ + 5, this.f_97736_ + 5, this.f_97735_ + this.f_97726_ - 5, this.f_97736_ + this.f_97727_ - 5, WINDOW_INNER_LIGHT);
        guiGraphics.m_280509_(this.f_97735_ + 8, this.f_97736_ + 8, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + this.f_97727_ - 8, WINDOW_INNER_DARK);
        guiGraphics.m_280509_(this.f_97735_ + 10, this.f_97736_ + 10, this.f_97735_ + this.f_97726_ - 10, this.f_97736_ + this.f_97727_ - 10, CONTENT_BACKGROUND);
    }

    /**
     * Outer fill, light outline, inner fill, then dark right and bottom edges, which give the
     * panel a raised look.
     */
    private void renderPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int lightBorderColor, int darkBorderColor, int insetColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        guiGraphics.m_280637_(x, y, width, height, lightBorderColor);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, insetColor);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, darkBorderColor);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width, y + height, darkBorderColor);
    }

    /**
     * Half-open box: the left and top edges count as inside, the right and bottom edges do not.
     */
    private boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

}
