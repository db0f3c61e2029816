/*
 * Client-side mirror of the current GAD craft, the server's queue and a looping craft sound, all
 * held in static fields for client code to read. start and stop move it between the idle and
 * active states, and progress derives a fraction from 0 to 1 from game time. The sound is created
 * and released only through startSound and stopSound, so at most one tracked instance exists at a
 * time.
 */
package com.soldedor.gad.client;

import com.soldedor.gad.network.GadCraftQueuePacket;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GadCraftClientState {
    private static boolean active = false;
    private static long craftStartGameTime = 0L;
    private static int craftTotalTicks = 0;
    private static ItemStack craftedItem = ItemStack.f_41583_;
    @Nullable
    private static ResourceLocation activeRecipeId = null;
    private static List<GadCraftQueuePacket.QueueEntry> queuedCrafts = List.of();
    @Nullable
    private static LoopingCraftSoundInstance soundInstance = null;

    private GadCraftClientState() {
    }

    public static void start(int totalTicks, ItemStack craftedItem, @Nullable ResourceLocation activeRecipeId) {
        // When start is called for the recipe already running (two null ids count as equal), the
        // timer is reset but the current sound is kept, so the loop does not restart between
        // repeated crafts.
        boolean continuingSameCraft = active && Objects.equals(GadCraftClientState.activeRecipeId, activeRecipeId);

        active = true;
        craftTotalTicks = totalTicks;
        craftStartGameTime = currentGameTime();
        GadCraftClientState.craftedItem = craftedItem.m_41777_();
        GadCraftClientState.activeRecipeId = activeRecipeId;
        if (!continuingSameCraft || soundInstance == null) {
            startSound();
        }
    }

    public static void stop() {
        active = false;
        craftTotalTicks = 0;
        craftStartGameTime = 0L;
        craftedItem = ItemStack.f_41583_;
        activeRecipeId = null;
        stopSound();
    }

    /**
     * Unlike stop, this also drops the queue snapshot.
     */
    public static void clearSessionState() {
        stop();
        queuedCrafts = List.of();
    }

    /**
     * Finishing a craft resets everything as stop does, then plays SoundEvents.f_12019_ at volume
     * 0.25 when mc.f_91074_ is non-null.
     */
    public static void complete() {
        stop();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(SoundEvents.f_12019_, 0.25F, 1.0F);
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static void updateQueue(List<GadCraftQueuePacket.QueueEntry> queuedCrafts) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list do
        // not show here, and a null element makes it throw.
        GadCraftClientState.queuedCrafts = List.copyOf(queuedCrafts);
    }

    public static List<GadCraftQueuePacket.QueueEntry> queuedCrafts() {
        return queuedCrafts;
    }

    public static int totalTicks() {
        return craftTotalTicks;
    }

    public static ItemStack craftedItem() {
        return craftedItem;
    }

    @Nullable
    public static ResourceLocation activeRecipeId() {
        return activeRecipeId;
    }

    public static float progress() {
        // A zero or negative duration reports the craft as finished. For example, with a start at
        // game time 100 and 40 total ticks, time 120 gives 20/40 = 0.5, and from time 140 on the
        // value stays capped at 1.0.
        if (craftTotalTicks <= 0) {
            return 1.0F;
        }
        long elapsed = currentGameTime() - craftStartGameTime;
        return Math.min(1.0F, (float) elapsed / craftTotalTicks);
    }

    public static void ensureSoundPlaying() {
        if (active) {
            startSound();
        }
    }

    /**
     * Only the sound stops while active stays set, so ensureSoundPlaying can bring the sound back.
     */
    public static void pauseSound() {
        stopSound();
    }

    private static void startSound() {
        if (soundInstance != null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        soundInstance = new LoopingCraftSoundInstance();
        mc.m_91106_().m_120367_(soundInstance);
    }

    private static void stopSound() {
        if (soundInstance != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(soundInstance);
            soundInstance = null;
        }
    }

    private static long currentGameTime() {
        Minecraft mc = Minecraft.m_91087_();
        // With no client level loaded, the time reads as 0.
        if (mc.f_91073_ != null) {
            return mc.f_91073_.m_46467_();
        }
        return 0L;
    }
}
