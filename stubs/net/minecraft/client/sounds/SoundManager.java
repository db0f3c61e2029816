// Stand-in for Minecraft: the sound manager; it records what plays and stops (looping sounds play until stopped).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (sound.isLooping()) {
            playing.add(sound);
            events.add("started " + sound.getLocation());
        } else {
            events.add("played " + sound.getLocation());
        }
    }

    public void m_120399_(SoundInstance sound) {
        // Only looping sounds are tracked, so stopping a one-shot sound records nothing.
        if (playing.remove(sound)) {
            events.add("stopped " + sound.getLocation());
        }
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.m_7788_();
            }
        }
    }

    public List<String> takeEvents() {
        List<String> taken = List.copyOf(events);
        events.clear();
        return taken;
    }
}
