// Stand-in for Forge: the loading context of the mod being constructed.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoadingContext {
    static ModLoadingContext current;
    private final FMLJavaModLoadingContext extension;
    final Map<String, IConfigSpec<?>> configs = new LinkedHashMap<>();

    ModLoadingContext(FMLJavaModLoadingContext extension) {
        this.extension = extension;
    }

    public static ModLoadingContext get() {
        if (current == null) {
            throw new IllegalStateException("No mod is being constructed");
        }
        return current;
    }

    public FMLJavaModLoadingContext extension() {
        return extension;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        // The type is ignored here; Forge loads each config type at its own time.
        configs.put(fileName, spec);
    }
}
