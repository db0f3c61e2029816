// Stand-in for Forge: the registry implementation; its entries are created on first lookup (bootstrap).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Entries come only from the bootstrap passed in, run before the first read, and from register
 * calls, whereas in Forge the registry is filled while the game starts.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final ResourceLocation defaultKey;
    private Runnable bootstrap;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<V, Integer> ids = new IdentityHashMap<>();

    public ForgeRegistry(String name, @Nullable String defaultKey, @Nullable Runnable bootstrap) {
        this.name = new ResourceLocation(name);
        this.defaultKey = defaultKey == null ? null : new ResourceLocation(defaultKey);
        this.bootstrap = bootstrap;
    }

    private void load() {
        Runnable run = bootstrap;
        if (run != null) {
            bootstrap = null;
            run.run();
        }
    }

    public synchronized void register(ResourceLocation key, V value) {
        if (values.containsKey(key) || keys.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
        }
        values.put(key, value);
        keys.put(value, key);
        ids.put(value, ids.size());
    }

    @Nullable
    public V getValue(ResourceLocation key) {
        load();
        V value = values.get(key);
        return value == null && defaultKey != null ? values.get(defaultKey) : value;
    }

    @Nullable
    public ResourceLocation getKey(V value) {
        load();
        return keys.get(value);
    }

    public boolean containsKey(ResourceLocation key) {
        load();
        return values.containsKey(key);
    }

    public int getID(V value) {
        load();
        return ids.getOrDefault(value, -1);
    }

    public Collection<V> getValues() {
        load();
        return Collections.unmodifiableCollection(values.values());
    }

    public ResourceLocation getRegistryName() {
        return name;
    }
}
