// Stand-in for Forge: queues registry entries and creates them when RegisterEvent is posted on the mod bus.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Runnable> entries = new LinkedHashMap<>();
    private boolean created;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = Objects.requireNonNull(registry, "registry");
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (created) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = new RegistryObject<>(id);
        if (entries.putIfAbsent(id, () -> {
            I value = sup.get();
            registry.register(id, value);
            // The value is set on the object directly, whereas Forge's RegistryObject looks its
            // value up in the registry.
            object.value = value;
        }) != null) {
            throw new IllegalArgumentException("Duplicate registration " + id);
        }
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(this);
    }

    @SubscribeEvent
    public void createEntries(RegisterEvent event) {
        // The first RegisterEvent of any kind creates every entry, whereas Forge's handler acts
        // only on the event for this register's own registry key.
        if (!created) {
            created = true;
            entries.values().forEach(Runnable::run);
        }
    }
}
