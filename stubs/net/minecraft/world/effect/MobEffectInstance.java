// Stand-in for Minecraft: an effect with duration and amplifier, saved as {Id, Amplifier, Duration}.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier) {
    /**
     * Vanilla also saves Ambient, ShowParticles and ShowIcon; only these three are written here.
     */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128344_("Id", (byte) effect.getId());
        tag.m_128344_("Amplifier", (byte) amplifier);
        tag.m_128405_("Duration", duration);
        return tag;
    }

    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        MobEffect effect = MobEffect.byId(tag.m_128451_("Id"));
        return effect == null ? null : new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"));
    }
}
