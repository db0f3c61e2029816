/*
 * Rebuilds the player inventory screen so that, when the config hides the crafting grid, the menu
 * positions 0 to 4 sit off screen and ignore clicks, while the armor column, player panel and
 * offhand slot are drawn and placed further right. m_7856_ swaps entries in the menu's f_38839_
 * list for replacement slots and keeps the first-seen originals in three fields. m_7861_ puts
 * those originals back before the superclass runs. m_7286_ mirrors the same moves on the
 * background by blanking old regions and copying texture regions to new spots. A left click on the
 * moved recipe button, or a contextual key over an inventory item, sends OpenGadCraftingMenuPacket
 * to the server.
 */
package com.soldedor.gad.client;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.network.OpenGadCraftingMenuPacket;

import java.lang.reflect.Constructor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GadInventoryScreen extends InventoryScreen {
    /**
     * Menu positions 0 through 4 are the range that is hidden, blocked in m_6597_ and saved in
     * originalCraftingSlots, which therefore has 4 + 1 = 5 entries.
     */
    private static final int HIDDEN_CRAFTING_RESULT_SLOT = 0;
    private static final int HIDDEN_CRAFTING_INPUT_LAST_SLOT = 4;

    private static final int INVENTORY_BACKGROUND_COLOR = 0xFFC6C6C6;

    /**
     * Texture-relative rectangle from (97, 17) to (173, 53) that clearTopLeftLayout blanks with
     * INVENTORY_BACKGROUND_COLOR.
     */
    private static final int CRAFTING_COVER_X = 97;
    private static final int CRAFTING_COVER_Y = 17;
    private static final int CRAFTING_COVER_WIDTH = 76;
    private static final int CRAFTING_COVER_HEIGHT = 36;

    /**
     * OLD_* values are where the regions sit in the background texture, so drawMovedTopLayout also
     * uses them as source coordinates when it copies those regions.
     */
    private static final int OLD_ARMOR_COLUMN_X = 7;
    private static final int OLD_ARMOR_COLUMN_Y = 7;
    private static final int ARMOR_COLUMN_WIDTH = 18;
    private static final int ARMOR_COLUMN_HEIGHT = 72;

    private static final int OLD_PLAYER_PANEL_X = 25;
    private static final int OLD_PLAYER_PANEL_Y = 7;
    private static final int PLAYER_PANEL_WIDTH = 51;
    private static final int PLAYER_PANEL_HEIGHT = 72;
    private static final int OLD_PLAYER_MODEL_X = 51;

    private static final int OLD_OFFHAND_SLOT_X = 76;
    private static final int OLD_OFFHAND_SLOT_Y = 61;
    private static final int SLOT_BOX_SIZE = 18;

    /**
     * NEW_* values are offsets from the screen origin (f_97735_, f_97736_). Slots go one pixel
     * inside each box, so the first armor slot lands at (36, 8) and the offhand slot at (113, 62).
     */
    private static final int NEW_ARMOR_COLUMN_X = 35;
    private static final int NEW_ARMOR_COLUMN_Y = 7;
    private static final int NEW_PLAYER_PANEL_X = 58;
    private static final int NEW_PLAYER_PANEL_Y = 7;
    private static final int NEW_PLAYER_MODEL_X = 84;
    /**
     * Both layouts draw the player model at this y; only the x changes between OLD_PLAYER_MODEL_X
     * and NEW_PLAYER_MODEL_X.
     */
    private static final int NEW_PLAYER_MODEL_Y = 75;
    private static final int NEW_OFFHAND_SLOT_X = 112;
    private static final int NEW_OFFHAND_SLOT_Y = 61;

    private static final int COMPACT_RECIPE_BUTTON_X = 136;
    private static final int COMPACT_RECIPE_BUTTON_Y = 33;
    /**
     * The label is right-aligned 8 pixels from the right edge, and its left edge never goes below
     * x 118.
     */
    private static final int TOP_RIGHT_LABEL_Y = 6;
    private static final int TOP_RIGHT_LABEL_RIGHT_MARGIN = 8;
    private static final int TOP_RIGHT_LABEL_LEFT_BOUND = 118;

    /**
     * Menu positions 5 to 8 hold the armor slots and 45 holds the offhand slot.
     * restoreVanillaSlotLayout refuses to act unless the list is longer than 45.
     */
    private static final int INVENTORY_ARMOR_START_SLOT = 5;
    private static final int INVENTORY_ARMOR_END_SLOT = 8;
    private static final int INVENTORY_OFFHAND_SLOT = 45;
    /**
     * Crafting positions are still present in the menu but are parked at -2000, -2000, so they are
     * neither drawn nor reachable by the mouse.
     */
    private static final int OFFSCREEN_SLOT_X = -2000;
    private static final int OFFSCREEN_SLOT_Y = -2000;

    /**
     * Entry i fills menu position 5 + i and row i of the column, so HEAD goes to position 5 at y 8
     * and FEET to position 8 at y 8 + 3 * 18 = 62.
     */
    private static final EquipmentSlot[] ARMOR_SLOT_ORDER = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    /**
     * Integer.MIN_VALUE means no matching button was found, and isWithinRecipeButton then always
     * answers false.
     */
    private int recipeButtonX = Integer.MIN_VALUE;
    private int recipeButtonY = Integer.MIN_VALUE;
    private int recipeButtonWidth;
    private int recipeButtonHeight;

    /**
     * Originals are captured only the first time applyCustomSlotLayout sees a null entry, so later
     * calls never mistake a replacement for an original.
     */
    private final Slot[] originalCraftingSlots = new Slot[HIDDEN_CRAFTING_INPUT_LAST_SLOT + 1];
    private final Slot[] originalArmorSlots = new Slot[ARMOR_SLOT_ORDER.length];
    private Slot originalOffhandSlot;

    public GadInventoryScreen(final Player player) {
        super(player);
    }

    /**
     * The superclass runs first, so the slot swap and the widget search in replaceRecipeButton
     * work on what it has set up. The button is moved when either config flag is on, but clicks on
     * it open the menu only when recipeButtonOpensGad is on.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        applyCustomSlotLayout();
        if (GadConfig.recipeButtonOpensGad() || GadConfig.hidePlayerInventoryCraftingGrid()) {
            replaceRecipeButton();
        }
    }

    @Override
    public void m_7861_() {
        // Originals go back into the menu before the superclass runs, so the menu leaves this
        // screen with the slots it had before the swap.
        restoreVanillaSlotLayout();
        super.m_7861_();
    }

    private void replaceRecipeButton() {
        // The first child widget that reports 20 from m_5711_ and 18 from m_93694_ is taken as the
        // recipe button. Any later match is ignored because of the break.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AbstractWidget widget
                    && widget.m_5711_() == 20
                    && widget.m_93694_() == 18) {
                widget.m_252865_(f_97735_ + COMPACT_RECIPE_BUTTON_X);
                widget.m_253211_(f_97736_ + COMPACT_RECIPE_BUTTON_Y);
                // Bounds are read back after the move, so the stored rectangle is the widget's new
                // screen position that click tests compare against.
                this.recipeButtonX = widget.m_252754_();
                this.recipeButtonY = widget.m_252907_();
                this.recipeButtonWidth = widget.m_5711_();
                this.recipeButtonHeight = widget.m_93694_();
                break;
            }
        }
    }

    private void openGadMenu() {
        GadNetwork.CHANNEL.sendToServer(new OpenGadCraftingMenuPacket());
    }

    /**
     * Returns ItemStack.f_41583_ unless a hovered slot reports an item and a local player exists.
     * The stack returned is the slot stack's m_41777_ result with m_41764_(1) applied.
     */
    private ItemStack getHoveredInventoryItem() {
        Slot slot = this.f_97734_;
        if (slot != null
                && slot.m_6657_()
                && this.f_96541_ != null
                && this.f_96541_.f_91074_ != null) {
            // Slots whose container is not the player's m_150109_() are rejected.
            if (slot.f_40218_ != this.f_96541_.f_91074_.m_150109_()) {
                return ItemStack.f_41583_;
            }

            ItemStack stack = slot.m_7993_().m_41777_();
            stack.m_41764_(1);
            return stack;
        }

        return ItemStack.f_41583_;
    }

    @Override
    protected void m_7286_(final GuiGraphics guiGraphics, final float partialTick, final int mouseX, final int mouseY) {
        int backgroundX = this.f_97735_;
        int backgroundY = this.f_97736_;
        // The full background is drawn first, and the hidden-grid layout then paints over parts of
        // it.
        guiGraphics.m_280218_(this.f_97725_, backgroundX, backgroundY, 0, 0, this.f_97726_, this.f_97727_);
        if (GadConfig.hidePlayerInventoryCraftingGrid()) {
            // Clearing must come before drawing the moved regions. The new armor column at x 35 to
            // 53 overlaps the old player panel at x 25 to 76, so clearing afterwards would erase
            // the copy.
            clearTopLeftLayout(guiGraphics, backgroundX, backgroundY);
            drawMovedTopLayout(guiGraphics, backgroundX, backgroundY);
        }
        int playerModelX = GadConfig.hidePlayerInventoryCraftingGrid() ? NEW_PLAYER_MODEL_X : OLD_PLAYER_MODEL_X;
        // Look offsets are measured from the model anchor, with the vertical point 50 pixels above
        // it. For example, with the hidden layout and the mouse at the anchor's x, the horizontal
        // offset is 0.
        InventoryScreen.m_274545_(
                guiGraphics,
                backgroundX + playerModelX,
                backgroundY + NEW_PLAYER_MODEL_Y,
                30,
                backgroundX + playerModelX - mouseX,
                backgroundY + NEW_PLAYER_MODEL_Y - 50 - mouseY,
                this.f_96541_.f_91074_
        );
    }

    @Override
    public void m_88315_(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        // Only the left button is intercepted; any other click, or a click outside the stored
        // button bounds, goes to the superclass.
        if (button == 0
                && GadConfig.recipeButtonOpensGad()
                && isWithinRecipeButton(mouseX, mouseY)) {
            openGadMenu();
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        // When a key matches both checks, the uses check is tested first, so the lookup mode is
        // USES.
        if (GadClient.isContextualUsesKey(keyCode, scanCode)
                || GadClient.isContextualRecipesKey(keyCode, scanCode)) {
            ItemStack hoveredStack = getHoveredInventoryItem();
            // With no inventory item under the cursor, the key falls through to the superclass
            // instead of opening the menu.
            if (!hoveredStack.m_41619_()) {
                GadClient.queueLookup(
                        hoveredStack,
                        GadClient.isContextualUsesKey(keyCode, scanCode)
                                ? GadClient.LookupMode.USES
                                : GadClient.LookupMode.RECIPES
                );
                openGadMenu();
                return true;
            }
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_280003_(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
        // The superclass is not called, so this one string is the only label drawn. With an
        // f_97726_ of 176, it is trimmed to 176 - 118 - 8 = 50 pixels.
        String label = this.f_96547_.m_92834_(
                this.f_169604_.getString(),
                this.f_97726_ - TOP_RIGHT_LABEL_LEFT_BOUND - TOP_RIGHT_LABEL_RIGHT_MARGIN
        );
        // Right-aligns the label at the margin; the max keeps a wide label from starting left of x
        // 118.
        int labelX = Math.max(
                TOP_RIGHT_LABEL_LEFT_BOUND,
                this.f_97726_ - TOP_RIGHT_LABEL_RIGHT_MARGIN - this.f_96547_.m_92895_(label)
        );
        guiGraphics.m_280056_(this.f_96547_, label, labelX, TOP_RIGHT_LABEL_Y, 4210752, false);
    }

    @Override
    protected void m_6597_(final Slot slot, final int slotId, final int mouseButton, final ClickType clickType) {
        // Clicks on the parked crafting positions are dropped only while the grid is hidden. Ids
        // outside 0 to 4 always reach the superclass.
        if (GadConfig.hidePlayerInventoryCraftingGrid()
                && slotId >= HIDDEN_CRAFTING_RESULT_SLOT
                && slotId <= HIDDEN_CRAFTING_INPUT_LAST_SLOT) {
            return;
        }

        super.m_6597_(slot, slotId, mouseButton, clickType);
    }

    private void clearTopLeftLayout(final GuiGraphics guiGraphics, final int backgroundX, final int backgroundY) {
        fillArea(guiGraphics, backgroundX, backgroundY, OLD_ARMOR_COLUMN_X, OLD_ARMOR_COLUMN_Y, ARMOR_COLUMN_WIDTH, ARMOR_COLUMN_HEIGHT);

        fillArea(guiGraphics, backgroundX, backgroundY, OLD_PLAYER_PANEL_X, OLD_PLAYER_PANEL_Y, PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT);

        fillArea(guiGraphics, backgroundX, backgroundY, OLD_OFFHAND_SLOT_X, OLD_OFFHAND_SLOT_Y, SLOT_BOX_SIZE, SLOT_BOX_SIZE);

        fillArea(guiGraphics, backgroundX, backgroundY, CRAFTING_COVER_X, CRAFTING_COVER_Y, CRAFTING_COVER_WIDTH, CRAFTING_COVER_HEIGHT);
    }

    /**
     * Each call copies a texture region from its OLD_* position to its NEW_* offset at the same
     * size, so only the region's position changes.
     */
    private void drawMovedTopLayout(final GuiGraphics guiGraphics, final int backgroundX, final int backgroundY) {
        guiGraphics.m_280218_(this.f_97725_, backgroundX + NEW_ARMOR_COLUMN_X, backgroundY + NEW_ARMOR_COLUMN_Y, OLD_ARMOR_COLUMN_X, OLD_ARMOR_COLUMN_Y, ARMOR_COLUMN_WIDTH, ARMOR_COLUMN_HEIGHT);

        guiGraphics.m_280218_(this.f_97725_, backgroundX + NEW_PLAYER_PANEL_X, backgroundY + NEW_PLAYER_PANEL_Y, OLD_PLAYER_PANEL_X, OLD_PLAYER_PANEL_Y, PLAYER_PANEL_WIDTH, PLAYER_PANEL_HEIGHT);

        guiGraphics.m_280218_(this.f_97725_, backgroundX + NEW_OFFHAND_SLOT_X, backgroundY + NEW_OFFHAND_SLOT_Y, OLD_OFFHAND_SLOT_X, OLD_OFFHAND_SLOT_Y, SLOT_BOX_SIZE, SLOT_BOX_SIZE);
    }

    /**
     * Turns a texture-relative box into absolute corners; for example, the offhand box becomes
     * (bgX + 76, bgY + 61) to (bgX + 94, bgY + 79).
     */
    private void fillArea(final GuiGraphics guiGraphics, final int backgroundX, final int backgroundY, final int x, final int y, final int width, final int height) {
        guiGraphics.m_280509_(
                backgroundX + x,
                backgroundY + y,
                backgroundX + x + width,
                backgroundY + y + height,
                INVENTORY_BACKGROUND_COLOR
        );
    }

    private void applyCustomSlotLayout() {
        InventoryMenu inventoryMenu = this.f_97732_;
        // With the grid shown, any earlier swap is undone, so changing the config between openings
        // returns the vanilla slots.
        if (!GadConfig.hidePlayerInventoryCraftingGrid()) {
            restoreVanillaSlotLayout();
            return;
        }

        for (int slotIndex = HIDDEN_CRAFTING_RESULT_SLOT; slotIndex <= HIDDEN_CRAFTING_INPUT_LAST_SLOT; slotIndex++) {
            Slot originalSlot = this.originalCraftingSlots[slotIndex];
            if (originalSlot == null) {
                originalSlot = this.f_97732_.f_38839_.get(slotIndex);
                this.originalCraftingSlots[slotIndex] = originalSlot;
            }

            // A new parked slot is created on every call, so repeated calls replace the previous
            // parked slot rather than stacking on it.
            this.f_97732_.f_38839_.set(slotIndex, createHiddenSlot(originalSlot, slotIndex));
        }

        for (int armorIndex = 0; armorIndex < ARMOR_SLOT_ORDER.length; armorIndex++) {
            int slotIndex = INVENTORY_ARMOR_START_SLOT + armorIndex;
            Slot originalSlot = this.originalArmorSlots[armorIndex];
            if (originalSlot == null) {
                originalSlot = this.f_97732_.f_38839_.get(slotIndex);
                this.originalArmorSlots[armorIndex] = originalSlot;
            }

            // Each armor replacement takes its container and index from the saved original and its
            // position from the new column, and carries menu position 5 + armorIndex.
            this.f_97732_.f_38839_.set(
                    slotIndex,
                    assignMenuIndex(
                            createArmorSlot(
                                    inventoryMenu,
                                    originalSlot,
                                    NEW_ARMOR_COLUMN_X + 1,
                                    NEW_ARMOR_COLUMN_Y + 1 + armorIndex * SLOT_BOX_SIZE,
                                    ARMOR_SLOT_ORDER[armorIndex]
                            ),
                            slotIndex
                    )
            );
        }

        // Position 45 is read without a size check here. restoreVanillaSlotLayout, by contrast,
        // checks the list size before touching it.
        if (this.originalOffhandSlot == null) {
            this.originalOffhandSlot = this.f_97732_.f_38839_.get(INVENTORY_OFFHAND_SLOT);
        }

        this.f_97732_.f_38839_.set(
                INVENTORY_OFFHAND_SLOT,
                assignMenuIndex(
                        createOffhandSlot(
                                inventoryMenu,
                                this.originalOffhandSlot,
                                NEW_OFFHAND_SLOT_X + 1,
                                NEW_OFFHAND_SLOT_Y + 1
                        ),
                        INVENTORY_OFFHAND_SLOT
                )
        );
    }

    private void restoreVanillaSlotLayout() {
        // A list of 45 or fewer entries has no position 45, so nothing is restored rather than
        // risking an out-of-range set.
        if (this.f_97732_.f_38839_.size() <= INVENTORY_OFFHAND_SLOT) {
            return;
        }

        for (int slotIndex = HIDDEN_CRAFTING_RESULT_SLOT; slotIndex <= HIDDEN_CRAFTING_INPUT_LAST_SLOT; slotIndex++) {
            Slot originalSlot = this.originalCraftingSlots[slotIndex];
            // A null entry means that position was never swapped and is left as it is.
            if (originalSlot != null) {
                this.f_97732_.f_38839_.set(slotIndex, originalSlot);
            }
        }

        for (int armorIndex = 0; armorIndex < this.originalArmorSlots.length; armorIndex++) {
            Slot originalSlot = this.originalArmorSlots[armorIndex];
            if (originalSlot != null) {
                this.f_97732_.f_38839_.set(INVENTORY_ARMOR_START_SLOT + armorIndex, originalSlot);
            }
        }

        if (this.originalOffhandSlot != null) {
            this.f_97732_.f_38839_.set(INVENTORY_OFFHAND_SLOT, this.originalOffhandSlot);
        }
    }

    private Slot createHiddenSlot(final Slot template, final int menuSlotIndex) {
        // Keeps the template's container and m_150661_ value, so the parked slot still refers to
        // the same storage while sitting off screen.
        return assignMenuIndex(new Slot(template.f_40218_, template.m_150661_(), OFFSCREEN_SLOT_X, OFFSCREEN_SLOT_Y), menuSlotIndex);
    }

    private Slot createArmorSlot(final InventoryMenu inventoryMenu, final Slot template, final int x, final int y, final EquipmentSlot equipmentSlot) {
        try {
            // Builds the menu's own nested slot class by reflection, passing the menu, container,
            // index, position, local player and equipment slot.
            Class<?> armorSlotClass = Class.forName("net.minecraft.world.inventory.InventoryMenu$1");
            Constructor<?> constructor = armorSlotClass.getDeclaredConstructor(
                    InventoryMenu.class,
                    Container.class,
                    int.class,
                    int.class,
                    int.class,
                    Player.class,
                    EquipmentSlot.class
            );
            constructor.setAccessible(true);
            return (Slot) constructor.newInstance(
                    inventoryMenu,
                    template.f_40218_,
                    template.m_150661_(),
                    x,
                    y,
                    this.f_96541_.f_91074_,
                    equipmentSlot
            );
        } catch (final ReflectiveOperationException exception) {
            // On any reflective failure the original slot is returned. That slot keeps its old
            // position, and assignMenuIndex then writes the position into the original itself.
            return template;
        }
    }

    private Slot createOffhandSlot(final InventoryMenu inventoryMenu, final Slot template, final int x, final int y) {
        try {
            // Same approach as createArmorSlot, but the nested class's constructor takes no
            // equipment slot.
            Class<?> offhandSlotClass = Class.forName("net.minecraft.world.inventory.InventoryMenu$2");
            Constructor<?> constructor = offhandSlotClass.getDeclaredConstructor(
                    InventoryMenu.class,
                    Container.class,
                    int.class,
                    int.class,
                    int.class,
                    Player.class
            );
            constructor.setAccessible(true);
            return (Slot) constructor.newInstance(
                    inventoryMenu,
                    template.f_40218_,
                    template.m_150661_(),
                    x,
                    y,
                    this.f_96541_.f_91074_
            );
        } catch (final ReflectiveOperationException exception) {
            return template;
        }
    }

    /**
     * Sets f_40219_ to the list position the slot is about to occupy, so a replacement carries the
     * position it is stored at.
     */
    private Slot assignMenuIndex(final Slot slot, final int menuIndex) {
        slot.f_40219_ = menuIndex;
        return slot;
    }

    private boolean isWithinRecipeButton(final double mouseX, final double mouseY) {
        // The sentinel check comes first. The ranges are half-open, so a button at x 10 with width
        // 20 accepts mouse x from 10 up to but not including 30.
        return this.recipeButtonX != Integer.MIN_VALUE
                && mouseX >= this.recipeButtonX
                && mouseX < this.recipeButtonX + this.recipeButtonWidth
                && mouseY >= this.recipeButtonY
                && mouseY < this.recipeButtonY + this.recipeButtonHeight;
    }
}
