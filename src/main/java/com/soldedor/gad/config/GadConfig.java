/*
 * Declares the mod's Forge configuration in a static initializer. The initializer walks a
 * ForgeConfigSpec.Builder through three sections (recipes, inventory and crafting_timer), defines
 * each option with a default and, for numbers, an allowed range, then freezes the result into
 * SPEC. Each private field keeps the handle the builder returned, and each public getter reads
 * that handle on every call. Forge only allows these reads after SPEC has been registered and its
 * file loaded.
 */
package com.soldedor.gad.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GadConfig {
    /**
     * Built last in the static block; this is the object to register with Forge, and the handles
     * below only carry values once it is loaded.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each field holds a handle returned by the builder rather than a plain value, so reads go
     * through get() and reflect the file as currently loaded.
     */
    private static final ForgeConfigSpec.BooleanValue INCLUDE_VANILLA_CRAFTING_TABLE_RECIPES;
    private static final ForgeConfigSpec.BooleanValue REQUIRE_CRAFTING_TABLE_FOR_LARGE_RECIPES;
    private static final ForgeConfigSpec.DoubleValue CRAFTING_TABLE_SEARCH_RANGE;
    private static final ForgeConfigSpec.BooleanValue REQUIRE_CRAFTING_TABLE_LINE_OF_SIGHT;
    private static final ForgeConfigSpec.BooleanValue HIDE_PLAYER_INVENTORY_CRAFTING_GRID;
    private static final ForgeConfigSpec.BooleanValue RECIPE_BUTTON_OPENS_GAD;
    private static final ForgeConfigSpec.BooleanValue RIGHT_CLICK_CRAFTING_TABLE_OPENS_GAD;
    private static final ForgeConfigSpec.BooleanValue ENABLE_MANUAL_CRAFT;
    private static final ForgeConfigSpec.BooleanValue ENABLE_RECURSIVE_INGREDIENT_CRAFTING;

    private static final ForgeConfigSpec.BooleanValue ENABLE_TIMED_CRAFTING;
    private static final ForgeConfigSpec.DoubleValue DEFAULT_CRAFT_TIME_SECONDS;
    private static final ForgeConfigSpec.DoubleValue CRAFT_TIME_PER_INGREDIENT;
    private static final ForgeConfigSpec.EnumValue<HudAnchor> CRAFT_HUD_ANCHOR;
    private static final ForgeConfigSpec.IntValue CRAFT_HUD_OFFSET_X;
    private static final ForgeConfigSpec.IntValue CRAFT_HUD_OFFSET_Y;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Every push is matched by a pop before the next section starts; a missing pop would nest
        // the following keys under the previous section's path.
        builder.push("recipes");
        INCLUDE_VANILLA_CRAFTING_TABLE_RECIPES = builder
            .comment("If true, active vanilla crafting table recipes are also shown in the GAD crafting menu.")
            .define("includeVanillaCraftingTableRecipes", true);
        REQUIRE_CRAFTING_TABLE_FOR_LARGE_RECIPES = builder
            .comment("If true, recipes that do not fit in the player 2x2 crafting grid require a nearby crafting table.")
            .define("requireCraftingTableForLargeRecipes", true);
        CRAFTING_TABLE_SEARCH_RANGE = builder
            .comment("How far away a crafting table can be and still count for large recipes.")
            .defineInRange("craftingTableSearchRange", 6.0D, 1.0D, 32.0D);
        REQUIRE_CRAFTING_TABLE_LINE_OF_SIGHT = builder
            .comment("If true, large recipes only count nearby crafting tables that are visible to the player.")
            .define("requireCraftingTableLineOfSight", true);
        builder.pop();

        builder.push("inventory");
        HIDE_PLAYER_INVENTORY_CRAFTING_GRID = builder
            .comment("If true, hides the 2x2 crafting grid from the player inventory screen.")
            .define("hidePlayerInventoryCraftingGrid", true);
        RECIPE_BUTTON_OPENS_GAD = builder
            .comment("If true, clicking the recipe book button in inventory opens the GAD menu instead.")
            .define("recipeButtonOpensGad", true);
        RIGHT_CLICK_CRAFTING_TABLE_OPENS_GAD = builder
            .comment("If true, right-clicking a crafting table opens the GAD menu instead of vanilla crafting.")
            .define("rightClickCraftingTableOpensGad", true);
        ENABLE_MANUAL_CRAFT = builder
            .comment("If true, enables the Manual Craft mode in the GAD crafting menu.")
            .define("enableManualCraft", true);
        ENABLE_RECURSIVE_INGREDIENT_CRAFTING = builder
            .comment("If true, enables recursive crafting of missing ingredients (e.g., logs -> planks -> piston).")
            .define("enableRecursiveIngredientCrafting", false);
        builder.pop();

        builder.push("crafting_timer");
        ENABLE_TIMED_CRAFTING = builder
            .comment("If true, crafting recipes take time to complete. If false, all crafting is instant and the queue is disabled.")
            .define("enableTimedCrafting", false);
        DEFAULT_CRAFT_TIME_SECONDS = builder
            .comment("How long it takes to craft most items, in seconds. Only used when enableTimedCrafting is true.")
            .defineInRange("defaultCraftTimeSeconds", 2.0D, 0.0D, 300.0D);
        CRAFT_TIME_PER_INGREDIENT = builder
            .comment("Extra seconds added to craft time per required ingredient in the recipe (on top of defaultCraftTimeSeconds).")
            .defineInRange("craftTimePerIngredient", 0.0D, 0.0D, 60.0D);
        CRAFT_HUD_ANCHOR = builder
            .comment("Anchor point for the crafting HUD shown while timed crafting is active and the GAD menu is closed.")
            .defineEnum("craftHudAnchor", HudAnchor.BOTTOM_LEFT);
        CRAFT_HUD_OFFSET_X = builder
            .comment("Horizontal offset in pixels for the crafting HUD from its anchor point.")
            .defineInRange("craftHudOffsetX", 8, -4000, 4000);
        CRAFT_HUD_OFFSET_Y = builder
            .comment("Vertical offset in pixels for the crafting HUD from its anchor point.")
            .defineInRange("craftHudOffsetY", -8, -4000, 4000);
        builder.pop();

        // Every option must be defined, and every pushed section popped, before this call for it
        // to be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Private and empty so the class is used only through its static members.
     */
    private GadConfig() {
    }

    /**
     * Getters return the handle's current value on each call instead of caching it, so callers
     * should read them when needed rather than store the result.
     */
    public static boolean includeVanillaCraftingTableRecipes() {
        return INCLUDE_VANILLA_CRAFTING_TABLE_RECIPES.get();
    }

    public static boolean requireCraftingTableForLargeRecipes() {
        return REQUIRE_CRAFTING_TABLE_FOR_LARGE_RECIPES.get();
    }

    public static double craftingTableSearchRange() {
        return CRAFTING_TABLE_SEARCH_RANGE.get();
    }

    public static boolean requireCraftingTableLineOfSight() {
        return REQUIRE_CRAFTING_TABLE_LINE_OF_SIGHT.get();
    }

    public static boolean hidePlayerInventoryCraftingGrid() {
        return HIDE_PLAYER_INVENTORY_CRAFTING_GRID.get();
    }

    public static boolean recipeButtonOpensGad() {
        return RECIPE_BUTTON_OPENS_GAD.get();
    }

    public static boolean rightClickCraftingTableOpensGad() {
        return RIGHT_CLICK_CRAFTING_TABLE_OPENS_GAD.get();
    }

    public static boolean enableManualCraft() {
        return ENABLE_MANUAL_CRAFT.get();
    }

    public static boolean enableRecursiveIngredientCrafting() {
        return ENABLE_RECURSIVE_INGREDIENT_CRAFTING.get();
    }

    public static boolean enableTimedCrafting() {
        return ENABLE_TIMED_CRAFTING.get();
    }

    public static double defaultCraftTimeSeconds() {
        return DEFAULT_CRAFT_TIME_SECONDS.get();
    }

    public static double craftTimePerIngredient() {
        return CRAFT_TIME_PER_INGREDIENT.get();
    }

    public static HudAnchor craftHudAnchor() {
        return CRAFT_HUD_ANCHOR.get();
    }

    public static int craftHudOffsetX() {
        return CRAFT_HUD_OFFSET_X.get();
    }

    public static int craftHudOffsetY() {
        return CRAFT_HUD_OFFSET_Y.get();
    }

    /**
     * Nine positions forming a three-by-three grid: top, middle and bottom rows crossed with left,
     * center and right columns; BOTTOM_LEFT is the configured default.
     */
    public enum HudAnchor {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        MIDDLE_LEFT,
        MIDDLE_CENTER,
        MIDDLE_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
