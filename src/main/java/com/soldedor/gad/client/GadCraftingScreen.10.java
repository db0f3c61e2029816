package com.soldedor.gad.client;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.CountedIngredient;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private Button fireworkShapeButton;
    private Button fireworkTrailButton;
    private Button fireworkFlickerButton;
    private Button fireworkFlightButton;
    private final Map<ResourceLocation, LinkedHashMap<ResourceLocation, Integer>> leatherDyeSelections = new HashMap<>();
    private final Map<ResourceLocation, Integer> shulkerSourceSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, LinkedHashMap<ResourceLocation, Integer>>> tagIngredientSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, Integer>> repairSelections = new HashMap<>();
    private final Map<ResourceLocation, LinkedHashMap<Integer, ResourceLocation>> subRecipeSelections = new HashMap<>();
    private static final class FireworkRecipeState {
        private final LinkedHashMap<ResourceLocation, Integer> primaryDyes = new LinkedHashMap<>();
        private final LinkedHashMap<ResourceLocation, Integer> fadeDyes = new LinkedHashMap<>();
        private final LinkedHashMap<Integer, Integer> starSelections = new LinkedHashMap<>();
        private int flight = 1;
        private int shape = 0;
        private boolean trail;
        private boolean flicker;
    }

    private boolean manualCraftingOpen;
    private record LeatherDyeOption(ResourceLocation dyeId, DyeItem dyeItem, int availableCount) {
    }

    private record RepairOption(int slotIndex, ItemStack displayStack) {
    }

    private record TagIngredientOption(int ingredientIndex, ResourceLocation itemId, ItemStack displayStack, int availableCount) {
    }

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
            case 1 -> "Large";
            case 2 -> "Star";
            case 3 -> "Creeper";
            case 4 -> "Burst";
            default -> "Small";
        };
    }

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

    private void renderScaledItemWithDurabilityBar(GuiGraphics guiGraphics, ItemStack stack, int x, int y, float scale) {
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280480_(stack, 0, 0);
        guiGraphics.m_280168_().m_85849_();
        renderDurabilityBar(guiGraphics, stack, x, y, scale);
    }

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

    private Component getMapRecipeDisplayName(String action, ItemStack sourceMap) {
        String mapName = sourceMap.m_41786_().getString();
        Integer mapId = MapItem.m_151131_(sourceMap);
        if (mapId == null) {
            return Component.m_237113_(action + " " + mapName);
        }

        return Component.m_237113_(action + " " + mapName + " (#" + mapId + ")");
    }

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

    private boolean hasCraftableRepairSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isRepairItemRecipe()) {
            return false;
        }

        List<RepairOption> options = getRepairOptions(recipe);
        return options.size() >= 2
            && getSelectedRepairItemCount(recipe) == 2
            && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getRepairSelectionPayload(recipe)).m_41619_();
    }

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

    private boolean hasCraftableDecoratedPotSelection(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isDecoratedPotRecipe() || !hasCompleteTagIngredientSelections(recipe)) {
            return false;
        }

        return !recipe.getTagSelectedResultItem(this.f_96541_.f_91073_.m_9598_(), this.f_97732_.getInventory(), getTagIngredientSelectionPayload(recipe)).m_41619_();
    }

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
}
