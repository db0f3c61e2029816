// Stand-in for Minecraft: a shader (type only).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
