// Stand-in for Minecraft: registry access passed through to recipe results.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess.Frozen f_243945_ = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
