// Stand-in for Minecraft: the player's inventory screen with its 2x2 grid, recipe-book button and player model.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public boolean recipeBookVisible;

    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
        this.titleLabelX = 97;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button only flips the flag, whereas Minecraft toggles the recipe book and shifts the
        // screen to make room for it.
        m_142416_(Button.m_253074_(Component.m_237119_(), button -> recipeBookVisible = !recipeBookVisible)
                .m_252987_(f_97735_ + 104, f_96544_ / 2 - 22, 20, 18)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280614_(f_96547_, f_96539_, titleLabelX, titleLabelY, 0x404040, false);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280218_(f_97725_, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        m_274545_(guiGraphics, f_97735_ + 51, f_97736_ + 75, 30, f_97735_ + 51 - mouseX, f_97736_ + 75 - 50 - mouseY,
                f_96541_.f_91074_);
    }

    public static void m_274545_(GuiGraphics guiGraphics, int x, int y, int scale, float mouseX, float mouseY,
            LivingEntity entity) {
        // This only records a marker, whereas Minecraft renders the entity turned toward the
        // mouse.
        guiGraphics.record("entity", x - scale, y - 2 * scale, "player", null);
    }
}
