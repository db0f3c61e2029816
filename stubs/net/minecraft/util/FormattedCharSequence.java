// Stand-in for Minecraft: one line of text as Font.split gives it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
