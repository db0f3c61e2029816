// Stand-in for Minecraft: small maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14167_(float value) {
        int floor = (int) value;
        return value > floor ? floor + 1 : floor;
    }
}
