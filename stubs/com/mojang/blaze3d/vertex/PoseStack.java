// Stand-in for Mojang blaze3d: the 2D part of the pose stack (translate and scale, pushed and popped).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> saved = new ArrayDeque<>();
    private float tx;
    private float ty;
    private float sx = 1;
    private float sy = 1;

    public void m_85836_() {
        saved.push(new float[] {tx, ty, sx, sy});
    }

    public void m_85849_() {
        float[] p = saved.pop();
        tx = p[0];
        ty = p[1];
        sx = p[2];
        sy = p[3];
    }

    public void m_252880_(float x, float y, float z) {
        tx += sx * x;
        ty += sy * y;
    }

    public void m_85841_(float x, float y, float z) {
        sx *= x;
        sy *= y;
    }

    /**
     * Not in Minecraft's PoseStack: maps a local x to a rounded screen pixel.
     */
    public int screenX(float x) {
        return Math.round(tx + sx * x);
    }

    public int screenY(float y) {
        return Math.round(ty + sy * y);
    }
}
