// Stand-in for Minecraft: the font, 6 px per character (less for narrow ones) and 9 px per line, with word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92714_ = 9;

    private static int width(int codePoint) {
        return switch (codePoint) {
            case '!', '.', ',', ':', ';', '|', 'i' -> 2;
            case '\'', 'l' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '<', '>' -> 5;
            default -> 6;
        };
    }

    /**
     * Section-sign formatting codes are measured as plain 6 px characters here; Minecraft's font
     * skips them and gives them no width.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePoints().map(Font::width).sum();
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        for (int used = 0; end < text.length() && used + width(text.codePointAt(end)) <= maxWidth; end = text.offsetByCodePoints(end, 1)) {
            used += width(text.codePointAt(end));
        }
        return text.substring(0, end);
    }

    /**
     * Lines keep only plain text; Minecraft's split keeps each line's styles.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            lines.add(() -> line);
        }
        return lines;
    }

    // Breaks at the last space that fits; a word wider than the line is cut.
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String rest : text.split("\n", -1)) {
            while (m_92895_(rest) > maxWidth) {
                String head = m_92834_(rest, maxWidth);
                int cut = rest.charAt(head.length()) == ' ' ? head.length() : head.lastIndexOf(' ');
                if (cut <= 0) {
                    cut = Math.max(head.length(), Character.charCount(rest.codePointAt(0)));
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut);
                if (rest.startsWith(" ")) {
                    rest = rest.substring(1);
                }
            }
            lines.add(rest);
        }
        return lines;
    }
}
