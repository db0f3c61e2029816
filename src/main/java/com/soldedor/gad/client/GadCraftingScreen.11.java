package com.soldedor.gad.client;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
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
                case COMBAT -> item instanceof SwordItem
                        || item instanceof ArmorItem
                        || item instanceof BowItem
                        || item instanceof CrossbowItem
                        || item instanceof ShieldItem
                        || item == Items.f_42713_
                        || item == Items.f_42412_
                        || item == Items.f_42737_
                        || item == Items.f_42738_;
                case FOOD_AND_DRINKS -> stack.m_41614_() || item == Items.f_42589_ || item == Items.f_42455_ || item == Items.f_42787_;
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

        private static List<ContextualLookupMode> buttonModes() {
            return List.of(USES, RECIPES);
        }

        private Component tooltip(ItemStack stack) {
            return Component.m_237110_(tooltipTranslationKey, stack.m_41786_());
        }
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

    private static final class FireworkRecipeState {
        private final LinkedHashMap<ResourceLocation, Integer> primaryDyes = new LinkedHashMap<>();
        private final LinkedHashMap<ResourceLocation, Integer> fadeDyes = new LinkedHashMap<>();
        private final LinkedHashMap<Integer, Integer> starSelections = new LinkedHashMap<>();
        private int flight = 1;
        private int shape = 0;
        private boolean trail;
        private boolean flicker;
    }

    private record ShulkerBoxOption(int slotIndex, ItemStack displayStack) {
    }

    private record RepairOption(int slotIndex, ItemStack displayStack) {
    }

    private record ManualInventoryOption(int slotIndex, ItemStack displayStack, int assignedCount, int availableCount) {
        private int remainingCount() {
            return Math.max(0, this.availableCount - this.assignedCount);
        }
    }

    private record ManualCraftPreview(boolean craftable, ItemStack result, ResourceLocation recipeId) {
        private static ManualCraftPreview empty() {
            return new ManualCraftPreview(false, ItemStack.f_41583_, null);
        }
    }

    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack, int availableCount) {
    }

    private Button tagSelectionDoneButton;
    private Button tagSelectionResetButton;
    private int ingredientScrollOffset;
    private int activeTagIngredientIndex = -1;
    private int activeSubRecipeIngredientIndex = -1;
    private int selectedCraftAmount = 1;
    private boolean manualCraftingOpen;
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

    private boolean hasManualTagSelections(GadCraftingRecipe recipe) {
        return recipe != null && getOrCreateTagIngredientSelections(recipe).values().stream().anyMatch(selectionMap -> !selectionMap.isEmpty());
    }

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

    private int getEffectiveMaxCraftable(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return 0;
        }
        if (hasManualTagSelections(recipe)) {
            return getManualTagSelectionMaxCraftable(recipe);
        }
        return getMaxCraftable(recipe);
    }

    private int getManualTagSelectionMaxCraftable(GadCraftingRecipe recipe) {
        if (recipe == null || !hasCompleteTagIngredientSelections(recipe) || !((GadCraftingMenu) this.f_97732_).hasRequiredCraftingTable(recipe)) {
            return 0;
        }
        List<ItemStack> simulatedStacks = new ArrayList<>(36);
        for (int slot = 0; slot < 36; slot++) {
            simulatedStacks.add(((GadCraftingMenu) this.f_97732_).getInventory().m_8020_(slot).m_41777_());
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

    private void resetActiveTagIngredientSelection() {
        GadCraftingRecipe recipe = getSelectedRecipe();
        if (recipe == null || !isTagIngredientSelectorOpen(recipe)) {
            return;
        }
        getOrCreateTagIngredientSelectionMap(recipe, this.activeTagIngredientIndex).clear();
        updateCraftButton();
    }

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

    private void renderWindow(GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(this.f_97735_ + 3, this.f_97736_ + 3, this.f_97735_ + this.f_97726_ + 3, this.f_97736_ + this.f_97727_ + 3, 0xFF15_15_15);
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF7C_7C_7C);
        guiGraphics.m_280509_(this.f_97735_ + 1, this.f_97736_ + 1, this.f_97735_ + this.f_97726_ - 1, this.f_97736_ + this.f_97727_ - 1, 0xFFF2_F2_F2);
        guiGraphics.m_280509_(this.f_97735_ + 5, this.f_97736_ + 5, this.f_97735_ + this.f_97726_ - 5, this.f_97736_ + this.f_97727_ - 5, 0xFFDA_DA_DA);
        guiGraphics.m_280509_(this.f_97735_ + 8, this.f_97736_ + 8, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + this.f_97727_ - 8, 0xFF2A_2A_2A);
        guiGraphics.m_280509_(this.f_97735_ + 10, this.f_97736_ + 10, this.f_97735_ + this.f_97726_ - 10, this.f_97736_ + this.f_97727_ - 10, 0xFF40_40_40);
    }

    private void renderPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int lightBorderColor, int darkBorderColor, int insetColor) {
        guiGraphics.m_280509_(x, y, x + width, y + height, fillColor);
        guiGraphics.m_280637_(x, y, width, height, lightBorderColor);
        guiGraphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, insetColor);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + height - 1, darkBorderColor);
        guiGraphics.m_280509_(x + 1, y + height - 1, x + width, y + height, darkBorderColor);
    }

    private boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
