// Stand-in for Minecraft: the game renderer's shaders; nothing is drawn, so there are none.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172817_() {
        return null;
    }
}
