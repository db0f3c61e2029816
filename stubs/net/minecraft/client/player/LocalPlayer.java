// Stand-in for Minecraft: the local player; in the one game it is also the server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // The sound plays with no position, whereas Minecraft plays it at the player.
        Minecraft.m_91087_().m_91106_().m_120367_(new AbstractSoundInstance(sound, SoundSource.PLAYERS, null) {
            {
                f_119573_ = volume;
                f_119574_ = pitch;
            }
        });
    }
}
