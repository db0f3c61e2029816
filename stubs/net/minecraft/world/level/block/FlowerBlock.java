// Stand-in for Minecraft: a flower, with the effect and duration (ticks) it gives suspicious stew.
package net.minecraft.world.level.block;

import net.minecraft.world.effect.MobEffect;

public class FlowerBlock extends Block implements SuspiciousEffectHolder {
    private final MobEffect effect;
    private final int duration;

    public FlowerBlock(MobEffect effect, int duration) {
        super(false);
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect m_53521_() {
        return effect;
    }

    public int m_53522_() {
        return duration;
    }
}
