// Stand-in for Minecraft: reads SNBT text such as {Damage:3,display:{Name:"x"}} into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        while (parser.pos < text.length() && Character.isWhitespace(text.charAt(parser.pos))) {
            parser.pos++;
        }
        if (!(tag instanceof CompoundTag compound) || parser.pos != text.length()) {
            // This throws IllegalArgumentException, whereas Minecraft throws the checked
            // CommandSyntaxException.
            throw new IllegalArgumentException("Invalid SNBT: " + text);
        }
        return compound;
    }

    private Tag value() {
        char c = skip();
        if (c == '{') {
            pos++;
            CompoundTag compound = new CompoundTag();
            while (skip() != '}') {
                String key = skip() == '"' || skip() == '\'' ? quoted() : word();
                expect(':');
                compound.m_128365_(key, value());
                if (skip() == ',') {
                    pos++;
                }
            }
            pos++;
            return compound;
        }
        if (c == '[') {
            pos++;
            // Only the I; array prefix is read, whereas Minecraft also reads B; and L; arrays.
            boolean ints = text.startsWith("I;", pos);
            pos += ints ? 2 : 0;
            List<Tag> elements = new ArrayList<>();
            while (skip() != ']') {
                elements.add(value());
                if (skip() == ',') {
                    pos++;
                }
            }
            pos++;
            if (ints) {
                return new IntArrayTag(elements.stream().mapToInt(t -> ((NumericTag) t).getAsNumber().intValue()).toArray());
            }
            // Elements of mixed types are accepted, though Minecraft rejects a list whose elements
            // differ in type.
            ListTag list = new ListTag();
            list.addAll(elements);
            return list;
        }
        if (c == '"' || c == '\'') {
            return StringTag.m_129297_(quoted());
        }
        String word = word();
        if (word.equals("true") || word.equals("false")) {
            return new NumericTag(1, word.equals("true") ? 1 : 0);
        }
        try {
            char last = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            return switch (last) {
                case 'b' -> new NumericTag(1, Byte.parseByte(number));
                case 's' -> new NumericTag(2, Short.parseShort(number));
                case 'l' -> new NumericTag(4, Long.parseLong(number));
                case 'f' -> new NumericTag(5, Float.parseFloat(number));
                case 'd' -> new NumericTag(6, Double.parseDouble(number));
                default -> word.matches("[-+]?\\d+") ? new NumericTag(3, Integer.parseInt(word)) : new NumericTag(6, Double.parseDouble(word));
            };
        } catch (RuntimeException e) {
            return StringTag.m_129297_(word);
        }
    }

    private char skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        if (pos >= text.length()) {
            throw new IllegalArgumentException("Unexpected end of SNBT: " + text);
        }
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (skip() != c) {
            throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in SNBT: " + text);
        }
        pos++;
    }

    private String word() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Expected a value at " + pos + " in SNBT: " + text);
        }
        return text.substring(start, pos);
    }

    private String quoted() {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        for (char c; (c = text.charAt(pos++)) != quote; ) {
            // Any character after a backslash is kept, whereas Minecraft allows escaping only the
            // backslash and the quote.
            out.append(c == '\\' ? text.charAt(pos++) : c);
        }
        return out.toString();
    }
}
