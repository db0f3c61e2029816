// Stand-in for Minecraft: a screen over a menu; draws background, widgets, slots (with hover) and labels, and clicks slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    public static final ResourceLocation f_97725_ = new ResourceLocation("minecraft", "textures/gui/container/inventory.png");
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97735_;
    protected int f_97736_;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected final T f_97732_;
    protected Slot f_97734_;
    protected final Component f_169604_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    // Slots placed off the screen (hidden ones) are not drawn.
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.isActive() || !onScreen(slot)) {
                continue;
            }
            guiGraphics.m_280480_(slot.m_7993_(), slot.x, slot.y);
            guiGraphics.m_280370_(f_96547_, slot.m_7993_(), slot.x, slot.y);
            if (isHovering(slot, mouseX, mouseY)) {
                f_97734_ = slot;
                guiGraphics.m_280509_(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        m_280003_(guiGraphics, mouseX, mouseY);
        ItemStack carried = f_97732_.getCarried();
        if (!carried.m_41619_()) {
            guiGraphics.m_280480_(carried, mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
            guiGraphics.m_280370_(f_96547_, carried, mouseX - f_97735_ - 8, mouseY - f_97736_ - 8);
        }
        guiGraphics.m_280168_().m_85849_();
    }

    private boolean onScreen(Slot slot) {
        int x = f_97735_ + slot.x;
        int y = f_97736_ + slot.y;
        return x + 16 > 0 && y + 16 > 0 && x < f_96543_ && y < f_96544_;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_;
        double y = mouseY - f_97736_;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280614_(f_96547_, f_96539_, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.m_280614_(f_96547_, f_169604_, 8, f_97727_ - 94, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (f_97732_.getCarried().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) {
            guiGraphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                // Any slot hit becomes a plain PICKUP, whereas Minecraft also handles shift-click
                // quick moves, drag splitting, double-click collecting and clicks outside the
                // window.
                m_6597_(slot, slot.f_40219_, button, ClickType.PICKUP);
                return true;
            }
        }
        return false;
    }

    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType clickType) {
        // This calls the menu directly, whereas Minecraft goes through the game mode, which sends
        // the click to the server.
        f_97732_.clicked(slotId, mouseButton, clickType, f_96541_.f_91074_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Only the inventory key is checked, whereas Minecraft also swaps with the number keys and
        // drops with the drop key.
        if (f_96541_.f_91066_.keyInventory.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        m_181908_();
    }

    protected void m_181908_() {
    }

    @Override
    public void m_7379_() {
        f_96541_.f_91074_.closeContainer();
        super.m_7379_();
    }
}
