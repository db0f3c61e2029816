/*
 * Registers one sound event, "gad:crafting_hands", through a deferred register that fills the
 * registry only once register is called with the mod event bus.
 */
package com.soldedor.gad.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GadSounds {
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "gad");

    /**
     * The registry name and the ResourceLocation given to the event are kept identical; changing
     * one without the other would leave the event carrying an id different from the one it is
     * registered under.
     */
    public static final RegistryObject<SoundEvent> CRAFTING_HANDS =
            SOUND_EVENTS.register("crafting_hands", () -> SoundEvent.m_262824_(
                    new ResourceLocation("gad", "crafting_hands")));

    private GadSounds() {
    }

    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }
}
