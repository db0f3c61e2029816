// Stand-in for Mojang blaze3d: the game window, of a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiWidth;
    private final int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /**
     * Fixed here; Minecraft's value follows resizing and GUI scale.
     */
    public int m_85445_() {
        return guiWidth;
    }

    public int m_85446_() {
        return guiHeight;
    }
}
