// Stand-in for Mojang blaze3d: render state; nothing is drawn, so it does nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private RenderSystem() {
    }

    /**
     * Does nothing here; Minecraft's stores the shader for later draws.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {
    }
}
