/*
 * Mod entry point that, at construction, registers the common config file and then the menu type,
 * recipe serializer, recipe type and sound registries on the mod event bus. It then sets up
 * networking and, on the physical client only, runs client setup.
 */
package com.soldedor.gad;

import com.soldedor.gad.client.GadClient;
import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.registry.GadMenuTypes;
import com.soldedor.gad.registry.GadRecipeSerializers;
import com.soldedor.gad.registry.GadRecipeTypes;
import com.soldedor.gad.registry.GadSounds;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(GadMod.MOD_ID)
public final class GadMod {
    public static final String MOD_ID = "gad";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GadMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The config is registered under its own file name, gad-common.toml, as a COMMON config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GadConfig.SPEC, "gad-common.toml");

        GadMenuTypes.register(modBus);
        GadRecipeSerializers.register(modBus);
        GadRecipeTypes.register(modBus);
        GadSounds.register(modBus);
        GadNetwork.register();

        // The nested supplier keeps GadClient from being loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GadClient.init(modBus));
    }
}
