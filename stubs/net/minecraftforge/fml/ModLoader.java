// Stand-in for Forge: loads the mods on the classpath as Forge does (mods.toml, @Mod, buses, registries, configs, setup).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void loadMods(Path gameDirectory) {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            load(gameDirectory);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static void load(Path gameDirectory) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        List<ModLoadingContext> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            UnmodifiableConfig toml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            List<UnmodifiableConfig> entries = toml.getOrElse("mods", List.of());
            List<Class<?>> classes = scan(classpathRoot(url.toURI()), loader);
            for (UnmodifiableConfig entry : entries) {
                mods.add(construct(entry.get("modId"), classes));
            }
        }
        for (ModLoadingContext mod : mods) {
            // Posted once per mod with no registry named; Forge posts RegisterEvent once for each
            // registry, so a listener here runs a single time.
            modBus(mod).post(new RegisterEvent());
        }
        for (ModLoadingContext mod : mods) {
            // Every config is read from the config folder at startup, whatever its type; Forge
            // loads server configs per world from serverconfig.
            for (Map.Entry<String, IConfigSpec<?>> config : mod.configs.entrySet()) {
                Path file = gameDirectory.resolve("config").resolve(config.getKey());
                Files.createDirectories(file.getParent());
                config.getValue().load(file);
            }
        }
        // No FMLCommonSetupEvent is posted; Forge fires it before client setup, so listeners on it
        // never run here.
        List<FMLClientSetupEvent> setups = new ArrayList<>();
        for (ModLoadingContext mod : mods) {
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            modBus(mod).post(setup);
            setups.add(setup);
        }
        setups.forEach(FMLClientSetupEvent::runEnqueuedWork);
        for (ModLoadingContext mod : mods) {
            modBus(mod).post(new RegisterKeyMappingsEvent());
        }
    }

    private static ModLoadingContext construct(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class beside its mods.toml"));
        ModLoadingContext context = new ModLoadingContext(new FMLJavaModLoadingContext(new EventBus()));
        ModLoadingContext.current = context;
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } finally {
            ModLoadingContext.current = null;
        }
        for (Class<?> subscriber : classes) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (annotation != null && (annotation.modid().isEmpty() || annotation.modid().equals(modId))) {
                IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus(context) : MinecraftForge.EVENT_BUS;
                bus.register(subscriber);
            }
        }
        return context;
    }

    private static IEventBus modBus(ModLoadingContext mod) {
        return mod.extension().getModEventBus();
    }

    private static Path classpathRoot(URI tomlUri) throws IOException {
        if (!"jar".equals(tomlUri.getScheme())) {
            return Path.of(tomlUri).getParent().getParent();
        }
        FileSystem jar;
        try {
            jar = FileSystems.getFileSystem(tomlUri);
        } catch (FileSystemNotFoundException e) {
            jar = FileSystems.newFileSystem(tomlUri, Map.of());
        }
        return jar.getPath("/");
    }

    // Only class files that mention the Mod annotations are loaded (without initialising them).
    private static List<Class<?>> scan(Path root, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String content = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            if (content.contains("Lnet/minecraftforge/fml/common/Mod;")
                    || content.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                String path = StreamSupport.stream(root.relativize(file).spliterator(), false)
                        .map(Path::toString).collect(Collectors.joining("."));
                classes.add(Class.forName(path.substring(0, path.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }
}
