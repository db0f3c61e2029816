// Stand-in for Minecraft: a one-line text field with a cursor, max length, filter, responder, hint and focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean editable = true;
    private boolean canLoseFocus = true;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
            changed();
        }
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    public void m_94190_(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Override
    public void m_93692_(boolean focused) {
        if (canLoseFocus || focused) {
            super.m_93692_(focused);
        }
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    /**
     * There is no selection here, so typing always inserts at the cursor; Minecraft's box replaces
     * any selected text.
     */
    private void insert(String typed) {
        StringBuilder allowed = new StringBuilder();
        for (char c : typed.toCharArray()) {
            if (c != '\u00a7' && c >= ' ' && c != 127) {
                allowed.append(c);
            }
        }
        String text = allowed.substring(0, Math.min(allowed.length(), Math.max(0, maxLength - value.length())));
        String result = value.substring(0, cursor) + text + value.substring(cursor);
        if (!text.isEmpty() && filter.test(result)) {
            value = result;
            cursor += text.length();
            changed();
        }
    }

    private void delete(int offset) {
        int from = Math.max(0, Math.min(cursor, cursor + offset));
        int to = Math.min(value.length(), Math.max(cursor, cursor + offset));
        String result = value.substring(0, from) + value.substring(to);
        if (from < to && filter.test(result)) {
            value = result;
            cursor = from;
            changed();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys work; Minecraft's box also handles Ctrl word moves, Shift selection
        // and the Ctrl+A, C, V and X clipboard keys.
        switch (keyCode) {
            case 259 -> delete(-1);
            case 261 -> delete(1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint == '\u00a7' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insert(String.valueOf(codePoint));
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        displayPos = Math.min(displayPos, value.length());
        String shown = font.m_92834_(value.substring(displayPos), width - 8);
        cursor = displayPos + font.m_92834_(shown, (int) Math.floor(mouseX) - m_252754_() - 4).length();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        guiGraphics.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        // The hint shows here even while focused, and no cursor is ever drawn; Minecraft shows the
        // hint only when unfocused and draws a blinking cursor.
        if (value.isEmpty() && hint != null) {
            guiGraphics.m_280614_(font, hint, x + 4, y + (height - 8) / 2, 0xFF808080, false);
            return;
        }
        displayPos = Math.min(displayPos, cursor);
        while (font.m_92895_(value.substring(displayPos, cursor)) > width - 8) {
            displayPos++;
        }
        String shown = font.m_92834_(value.substring(displayPos), width - 8);
        guiGraphics.m_280056_(font, shown, x + 4, y + (height - 8) / 2, editable ? 0xE0E0E0 : 0x707070, true);
    }
}
