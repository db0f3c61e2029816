package com.soldedor.gad.client;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.FireworkHelper;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class GadCraftingScreen extends AbstractContainerScreen<GadCraftingMenu> {
    private final Map<ResourceLocation, Integer> shulkerSourceSelections = new HashMap<>();
    private final Map<ResourceLocation, FireworkRecipeState> fireworkSelections = new HashMap<>();

    private List<FireworkOption> getFireworkOptions(GadCraftingRecipe recipe) {
        if (recipe == null) {
            return List.of();
        } else if (!recipe.isFireworkStarRecipe() && !recipe.isFireworkStarFadeRecipe()) {
            List<FireworkOption> options = new java.util.ArrayList<>();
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

            return new java.util.ArrayList<>(options.values());
        }
    }

    private void renderFireworkOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, FireworkOption option, int x, int y, int width, int height) {
        int cellHeight = 20;
        int buttonY = y + cellHeight + 2;
        int buttonWidth = (width - 2) / 2;
        boolean active = getFireworkOptionSelectionCount(recipe, option) > 0;

        guiGraphics.m_280509_(x, y, x + width, y + cellHeight, active ? 0xFF536E4F : 0xFF4C4C4C);
        guiGraphics.m_280637_(x, y, width, cellHeight, 0xFFECECEC);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + cellHeight - 1, 0xFF1E1E1E);
        guiGraphics.m_280509_(x + 1, y + cellHeight - 1, x + width, y + cellHeight, 0xFF1E1E1E);

        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);

        int growth = getFireworkOptionSelectionCount(recipe, option);
        int growthColor = growth > 0 ? 0x8FE388 : 0xE57373;
        String growthText = "x" + growth;
        String capacityText = growth + "/" + option.availableCount();
        int growthTextX = x + width - 4 - this.f_96547_.m_92895_(growthText);
        int capacityTextX = x + width - 4 - this.f_96547_.m_92895_(capacityText);
        guiGraphics.m_280056_(this.f_96547_, growthText, growthTextX, y + 2, growthColor, false);
        guiGraphics.m_280056_(this.f_96547_, capacityText, capacityTextX, y + 11, growthColor, false);

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, 8, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, 8, "+");
    }

    private void renderRepairOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, RepairOption option, int x, int y, int width, int height) {
        int cellHeight = 20;
        int buttonY = y + cellHeight + 2;
        int buttonWidth = (width - 2) / 2;
        boolean active = getRepairSelectionCount(recipe, option.slotIndex()) > 0;

        guiGraphics.m_280509_(x, y, x + width, y + cellHeight, active ? 0xFF536E4F : 0xFF4C4C4C);
        guiGraphics.m_280637_(x, y, width, cellHeight, 0xFFECECEC);
        guiGraphics.m_280509_(x + width - 1, y + 1, x + width, y + cellHeight - 1, 0xFF1E1E1E);
        guiGraphics.m_280509_(x + 1, y + cellHeight - 1, x + width, y + cellHeight, 0xFF1E1E1E);

        renderItemWithDurabilityBar(guiGraphics, option.displayStack(), x + 2, y + 2);

        int growth = getRepairSelectionCount(recipe, option.slotIndex());
        int growthColor = growth > 0 ? 0x8FE388 : 0xE57373;
        String growthText = "x" + growth;
        String capacityText = growth + "/1";
        int growthTextX = x + width - 4 - this.f_96547_.m_92895_(growthText);
        int capacityTextX = x + width - 4 - this.f_96547_.m_92895_(capacityText);
        guiGraphics.m_280056_(this.f_96547_, growthText, growthTextX, y + 2, growthColor, false);
        guiGraphics.m_280056_(this.f_96547_, capacityText, capacityTextX, y + 11, growthColor, false);

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, 8, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, 8, "+");
    }

    private void renderShulkerBoxOptionCell(GuiGraphics guiGraphics, GadCraftingRecipe recipe, ShulkerBoxOption option, int x, int y, int width, int height) {
        int cellHeight = 20;
        int buttonY = y + cellHeight + 2;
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

        renderLeatherDyeButton(guiGraphics, x, buttonY, buttonWidth, 8, "-");
        renderLeatherDyeButton(guiGraphics, x + width - buttonWidth, buttonY, buttonWidth, 8, "+");
    }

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

    private void adjustShulkerBoxSelection(GadCraftingRecipe recipe, ShulkerBoxOption option, int delta) {
        int current = getSelectedShulkerSourceSlot(recipe);
        if (delta > 0) {
            shulkerSourceSelections.put(recipe.m_6423_(), option.slotIndex());
        } else if (current == option.slotIndex()) {
            shulkerSourceSelections.remove(recipe.m_6423_());
        }
    }

    private List<ShulkerBoxOption> getShulkerBoxOptions(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isShulkerBoxDyeRecipe()) {
            return List.of();
        }

        List<ShulkerBoxOption> options = new java.util.ArrayList<>();
        for (int i = 0; i < InventoryRecipeMatcher.getCraftingSlotCount(this.f_97732_.getInventory()); i++) {
            ItemStack dye = this.f_97732_.getInventory().m_8020_(i);
            ItemStack source = recipe.getShulkerBoxSource(this.f_97732_.getInventory(), i);
            if (dye.m_41619_() || source.m_41619_()) {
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

    private List<RepairOption> getRepairOptions(GadCraftingRecipe recipe) {
        if (recipe == null || !recipe.isRepairItemRecipe()) {
            return List.of();
        }

        List<RepairOption> options = new java.util.ArrayList<>();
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

    private FireworkCraftSelection getFireworkSelection(GadCraftingRecipe recipe) {
        FireworkRecipeState state = getOrCreateFireworkState(recipe);
        sanitizeFireworkState(recipe, state);
        return new FireworkCraftSelection(state.primaryDyes, state.fadeDyes, state.starSelections, state.flight, state.shape, state.trail, state.flicker);
    }

    private FireworkRecipeState getOrCreateFireworkState(GadCraftingRecipe recipe) {
        return this.fireworkSelections.computeIfAbsent(recipe.m_6423_(), ignored -> createDefaultFireworkState(recipe));
    }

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

    private void sanitizeFireworkState(GadCraftingRecipe recipe, FireworkRecipeState state) {
        if (recipe == null || state == null) {
            return;
        }

        state.flight = Mth.m_14045_(state.flight, 1, 3);
        state.shape = Mth.m_14045_(state.shape, 0, 4);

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
            if (selection.shape() == 1 && countInventoryItem(inventory, Items.f_42613_) < 1) {
                return false;
            }
            if (selection.shape() == 2 && countInventoryItem(inventory, Items.f_42587_) < 1) {
                return false;
            }
            if (selection.shape() == 4 && countInventoryItem(inventory, Items.f_42402_) < 1) {
                return false;
            }
            if (selection.shape() == 3
                && countInventoryItems(inventory, List.of(Items.f_42682_, Items.f_42683_, Items.f_42680_, Items.f_260451_, Items.f_42678_, Items.f_42679_, Items.f_42681_)) < 1) {
                return false;
            }
            if (selection.trail() && countInventoryItem(inventory, Items.f_42415_) < 1) {
                return false;
            }
            if (selection.flicker() && countInventoryItem(inventory, Items.f_42525_) < 1) {
                return false;
            }
            return true && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
        }

        if (recipe.isFireworkStarFadeRecipe()) {
            return !recipe.getFireworkStarSource(inventory).m_41619_() && !FireworkHelper.expandDyeSelections(selection.fadeDyes()).isEmpty() && !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
        }

        if (countInventoryItem(inventory, Items.f_42516_) < 1 || countInventoryItem(inventory, Items.f_42403_) < selection.flight()) {
            return false;
        }

        return !recipe.getResultItem(this.f_96541_.f_91073_.m_9598_(), inventory, selection).m_41619_();
    }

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

    private record FireworkOption(ResourceLocation itemId, int slotIndex, ItemStack displayStack, int availableCount) {
        private static FireworkOption forDye(ResourceLocation itemId, DyeItem dyeItem, int availableCount) {
            return new FireworkOption(itemId, -1, new ItemStack(dyeItem), availableCount);
        }

        private static FireworkOption forStar(int slotIndex, ItemStack displayStack, int availableCount) {
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(displayStack.m_41720_());
            return new FireworkOption(itemId == null ? new ResourceLocation("minecraft", "firework_star") : itemId, slotIndex, displayStack, availableCount);
        }
    }

    private record ShulkerBoxOption(int slotIndex, ItemStack displayStack) {
    }

    private record RepairOption(int slotIndex, ItemStack displayStack) {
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
}
