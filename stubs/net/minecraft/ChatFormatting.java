// Stand-in for Minecraft: chat colours and styles.
package net.minecraft;

/**
 * Only a few values; Minecraft's enum has many more.
 */
public enum ChatFormatting {
    GOLD, GRAY, DARK_GRAY, GREEN, RED, ITALIC
}
