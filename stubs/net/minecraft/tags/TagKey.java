// Stand-in for Minecraft: a tag of a registry; members read from data/<ns>/tags/<registry>s/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, List<?>> MEMBERS = new HashMap<>();

    /**
     * Vanilla interns keys so each pair is one object; this builds a new record, still equal by
     * value.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean contains(T value) {
        return values().contains(value);
    }

    @SuppressWarnings("unchecked")
    public List<T> values() {
        synchronized (MEMBERS) {
            List<?> members = MEMBERS.get(this);
            if (members == null) {
                MEMBERS.put(this, List.of());
                members = load();
                MEMBERS.put(this, members);
            }
            return (List<T>) members;
        }
    }

    private List<T> load() {
        IForgeRegistry<T> values = ForgeRegistries.byKey(registry);
        String path = "data/" + location.m_135827_() + "/tags/" + registry.location().m_135815_() + "s/" + location.m_135815_() + ".json";
        Set<T> members = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(TagKey.class.getClassLoader().getResources(path))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        members.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) {
                            members.addAll(new TagKey<>(registry, new ResourceLocation(id.substring(1))).values());
                        } else if (values.containsKey(new ResourceLocation(id))) {
                            members.add(values.getValue(new ResourceLocation(id)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return List.copyOf(members);
    }
}
