// Stand-in for Minecraft: all loaded recipes, read from JSON through the serializer named by "type".
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    // Adds the recipes (replacing any with the same id); a recipe whose JSON fails is skipped with a log line.
    public void load(Map<ResourceLocation, JsonElement> jsons) {
        // Recipes from earlier calls stay loaded in this stub, whereas Minecraft's reload rebuilds
        // its recipe maps from scratch each time.
        jsons.forEach((id, json) -> {
            try {
                JsonObject object = GsonHelper.m_13918_(json, "top element");
                String type = GsonHelper.m_13906_(object, "type");
                ResourceLocation typeId = ResourceLocation.m_135820_(type);
                RecipeSerializer<?> serializer = typeId == null ? null : ForgeRegistries.RECIPE_SERIALIZERS.getValue(typeId);
                if (serializer == null) {
                    throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
                }
                recipes.put(id, serializer.m_6729_(id, object));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> found = new ArrayList<>();
        recipes.values().stream().filter(recipe -> recipe.m_6671_() == type).forEach(recipe -> found.add((T) recipe));
        return found;
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return this.<C, T>m_44013_(type).stream().filter(recipe -> recipe.m_5818_(container, level)).findFirst();
    }
}
