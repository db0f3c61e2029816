// Stand-in for Forge: the physical sides.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT
}
