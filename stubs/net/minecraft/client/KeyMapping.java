// Stand-in for Minecraft: key bindings by key code, with queued clicks.
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;
    private int clicks;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    // A press of the key clicks the mappings registered in the options.
    public static void click(int keyCode) {
        for (KeyMapping mapping : Minecraft.m_91087_().f_91066_.keyMappings) {
            if (mapping.keyCode == keyCode) {
                mapping.clicks++;
            }
        }
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }

    public boolean m_90859_() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}
