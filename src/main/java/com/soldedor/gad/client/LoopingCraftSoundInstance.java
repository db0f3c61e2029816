/*
 * Plays the mod's crafting-hands sound as a client-side sound on the players source, with every
 * setting fixed once in the constructor.
 */
package com.soldedor.gad.client;

import com.soldedor.gad.registry.GadSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public final class LoopingCraftSoundInstance extends AbstractTickableSoundInstance {
    public LoopingCraftSoundInstance() {
        super(GadSounds.CRAFTING_HANDS.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0F;
        this.f_119574_ = 1.0F;
        this.f_119575_ = 0.0D;
        this.f_119576_ = 0.0D;
        this.f_119577_ = 0.0D;
        // Attenuation NONE keeps the volume independent of how far the listener is from the sound.
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    /**
     * Empty body, so the instance keeps its constructor values unchanged.
     */
    @Override
    public void m_7788_() {
    }
}
