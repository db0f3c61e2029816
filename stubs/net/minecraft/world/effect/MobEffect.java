// Stand-in for Minecraft: a status effect type with its numeric id.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public class MobEffect {
    private final int id;

    /**
     * The id is given here; vanilla takes it from the registry.
     */
    public MobEffect(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public static MobEffect byId(int id) {
        return ForgeRegistries.MOB_EFFECTS.getValues().stream().filter(effect -> effect.id == id).findFirst().orElse(null);
    }

    public String toString() {
        return String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(this));
    }
}
