// Stand-in for Minecraft: the draw context; it records what is drawn, in screen coordinates, so a screen can be printed.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    public record Drawn(String kind, int x, int y, String text, ItemStack stack) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    // Kinds: text, item, fill, gradient, outline, blit, tooltip (text = lines joined by \n), entity.
    public void record(String kind, int x, int y, String text, ItemStack stack) {
        drawn.add(new Drawn(kind, pose.screenX(x), pose.screenY(y), text, stack));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /**
     * Records only the top-left corner; colour and size are dropped, where Minecraft paints the
     * rectangle.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        rect("fill", x1, y1, x2, y2);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        rect("gradient", x1, y1, x2, y2);
    }

    private void rect(String kind, int x1, int y1, int x2, int y2) {
        record(kind, Math.min(x1, x2), Math.min(y1, y2), null, null);
    }

    /**
     * One outline record; Minecraft draws this as four one-pixel fills.
     */
    public void m_280637_(int x, int y, int width, int height, int color) {
        record("outline", x, y, null, null);
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("blit", x, y, texture.toString(), null);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null && !text.isEmpty()) {
            record("text", x, y, text, null);
        }
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280554_(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (String line : font.wrap(text.getString(), lineWidth)) {
            m_280056_(font, line, x, y, color, false);
            y += font.f_92714_;
        }
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) {
            record("item", x, y, null, stack.m_41777_());
        }
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        m_280302_(font, stack, x, y, null);
    }

    /**
     * Minecraft also shades a cooldown overlay on the local player's item here; this stub draws
     * none.
     */
    public void m_280302_(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41613_() != 1 || countText != null) {
            String text = countText == null ? String.valueOf(stack.m_41613_()) : countText;
            m_280056_(font, text, x + 17 - font.m_92895_(text), y + 9, 0xFFFFFF, true);
        }
        if (stack.m_150947_()) {
            m_280509_(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            m_280509_(x + 2, y + 13, x + 2 + stack.m_150948_(), y + 14, 0xFF000000 | stack.m_150949_());
        }
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        tooltip(List.of(text.getString()), mouseX, mouseY);
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        boolean advanced = mc != null && mc.f_91066_.f_92125_;
        List<String> lines = new ArrayList<>();
        for (Component line : stack.m_41651_(mc == null ? null : mc.f_91074_,
                advanced ? TooltipFlag.Default.f_256730_ : TooltipFlag.Default.f_256752_)) {
            lines.add(line.getString());
        }
        tooltip(lines, mouseX, mouseY);
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip(lines.stream().map(Component::getString).toList(), mouseX, mouseY);
    }

    /**
     * Recorded at the mouse point itself; Minecraft places the box offset from the mouse and keeps
     * it on screen.
     */
    private void tooltip(List<String> lines, int mouseX, int mouseY) {
        if (!lines.isEmpty()) {
            record("tooltip", mouseX, mouseY, String.join("\n", lines), null);
        }
    }
}
