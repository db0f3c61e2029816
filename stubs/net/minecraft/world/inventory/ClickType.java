// Stand-in for Minecraft: kinds of slot clicks.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
