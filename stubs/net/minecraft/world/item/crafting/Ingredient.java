// Stand-in for Minecraft: a crafting ingredient matching listed items and item tags.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private final List<Object> values;

    private Ingredient(List<Object> values) {
        this.values = values;
    }

    public static Ingredient m_43929_(ItemLike... items) {
        List<Object> values = new ArrayList<>();
        for (ItemLike item : items) {
            if (item.m_5456_() != Items.AIR) {
                values.add(item.m_5456_());
            }
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    @SuppressWarnings("unchecked")
    private static List<Item> items(Object value) {
        return value instanceof Item item ? List.of(item) : ((TagKey<Item>) value).values();
    }

    /**
     * Tags are expanded and new stacks built on every call in this stub, whereas Minecraft's
     * Ingredient builds its stack array once, caches it and returns that same array afterwards.
     */
    public ItemStack[] m_43908_() {
        List<ItemStack> stacks = new ArrayList<>();
        values.forEach(value -> items(value).forEach(item -> stacks.add(new ItemStack(item))));
        return stacks.toArray(new ItemStack[0]);
    }

    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (values.isEmpty()) {
            return stack.m_41619_();
        }
        return !stack.m_41619_() && values.stream().anyMatch(value -> items(value).contains(stack.m_41720_()));
    }

    public boolean m_43947_() {
        return values.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public JsonElement m_43942_() {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            JsonObject json = new JsonObject();
            if (value instanceof Item item) {
                json.addProperty("item", ForgeRegistries.ITEMS.getKey(item).toString());
            } else {
                json.addProperty("tag", ((TagKey<Item>) value).location().toString());
            }
            array.add(json);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    public static Ingredient m_43917_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new JsonSyntaxException("Item cannot be null");
        }
        List<Object> values = new ArrayList<>();
        if (json.isJsonObject()) {
            values.add(value(json.getAsJsonObject()));
        } else if (json.isJsonArray() && json.getAsJsonArray().size() > 0) {
            json.getAsJsonArray().forEach(element -> values.add(value(GsonHelper.m_13918_(element, "item"))));
        } else {
            throw new JsonSyntaxException("Expected item to be an object or a non-empty array of objects");
        }
        return new Ingredient(values);
    }

    private static Object value(JsonObject json) {
        if (json.has("item") == json.has("tag")) {
            throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
        }
        if (json.has("tag")) {
            return TagKey.create(Registries.ITEM, new ResourceLocation(GsonHelper.m_13906_(json, "tag")));
        }
        String id = GsonHelper.m_13906_(json, "item");
        // A malformed id and the air item both end as an "Unknown item" error in this stub,
        // whereas Minecraft's parsing throws a ResourceLocationException for a malformed id and a
        // separate error for air.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null || !ForgeRegistries.ITEMS.containsKey(key) || ForgeRegistries.ITEMS.getValue(key) == Items.AIR) {
            throw new JsonSyntaxException("Unknown item '" + id + "'");
        }
        return ForgeRegistries.ITEMS.getValue(key);
    }

    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] stacks = m_43908_();
        buffer.m_130130_(stacks.length);
        for (ItemStack stack : stacks) {
            buffer.m_130055_(stack);
        }
    }

    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        List<Object> values = new ArrayList<>();
        for (int i = buffer.m_130242_(); i > 0; i--) {
            values.add(buffer.m_130267_().m_41720_());
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public String toString() {
        return m_43942_().toString();
    }
}
