// Stand-in for Minecraft: a shaped crafting recipe (pattern anywhere in the grid, mirrored or not).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = new Serializer();
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int dx = 0; dx <= container.getWidth() - width; dx++) {
            for (int dy = 0; dy <= container.getHeight() - height; dy++) {
                if (matches(container, dx, dy, true) || matches(container, dx, dy, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < container.getWidth(); x++) {
            for (int y = 0; y < container.getHeight(); y++) {
                int px = x - dx;
                int py = y - dy;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = ingredients.get((mirrored ? width - 1 - px : px) + py * width);
                }
                if (!ingredient.test(container.m_8020_(x + y * container.getWidth()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    public boolean m_8004_(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    public RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    public ResourceLocation m_6423_() {
        return id;
    }

    /**
     * Minecraft's own version of this method reads only the item and count, while the "nbt"
     * handling here follows Forge's result parsing.
     */
    public static ItemStack m_151274_(JsonObject json) {
        String name = GsonHelper.m_13906_(json, "item");
        ResourceLocation key = ResourceLocation.m_135820_(name);
        if (key == null || !ForgeRegistries.ITEMS.containsKey(key) || ForgeRegistries.ITEMS.getValue(key) == Items.AIR) {
            throw new JsonSyntaxException("Unknown item '" + name + "'");
        }
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) {
            throw new JsonSyntaxException("Invalid output count: " + count);
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(key), count);
        if (json.has("nbt")) {
            JsonElement nbt = json.get("nbt");
            stack.m_41751_(TagParser.parseTag(nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString()));
        }
        return stack;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * The "group", "category" and "show_notification" fields are ignored in this stub, while
         * Minecraft's shaped serializer reads and keeps all three.
         */
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<Character, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : GsonHelper.m_13930_(json, "key").entrySet()) {
                if (entry.getKey().length() != 1 || entry.getKey().equals(" ")) {
                    throw new JsonSyntaxException("Invalid key entry: '" + entry.getKey() + "'");
                }
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            List<String> rows = new ArrayList<>();
            GsonHelper.m_13933_(json, "pattern").forEach(row -> rows.add(row.getAsString()));
            // The three-row, three-column limit is fixed in this stub, whereas Forge's
            // ShapedRecipe takes these limits from static sizes that mods can raise.
            if (rows.isEmpty() || rows.size() > 3 || rows.stream().anyMatch(row -> row.isEmpty() || row.length() > 3 || row.length() != rows.get(0).length())) {
                throw new JsonSyntaxException("Invalid pattern: 1 to 3 rows of 1 to 3 equal-length strings expected");
            }
            int left = 3, right = -1, top = 3, bottom = -1;
            for (int y = 0; y < rows.size(); y++) {
                for (int x = 0; x < rows.get(y).length(); x++) {
                    if (rows.get(y).charAt(x) != ' ') {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right < 0) {
                throw new JsonSyntaxException("Empty pattern");
            }
            int width = right - left + 1;
            int height = bottom - top + 1;
            NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
            Map<Character, Ingredient> unused = new HashMap<>(key);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    char symbol = rows.get(top + y).charAt(left + x);
                    if (symbol != ' ') {
                        if (!key.containsKey(symbol)) {
                            throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                        }
                        ingredients.set(x + y * width, key.get(symbol));
                        unused.remove(symbol);
                    }
                }
            }
            if (!unused.isEmpty()) {
                throw new JsonSyntaxException("Key defines symbols that aren't used in pattern: " + unused.keySet());
            }
            return new ShapedRecipe(id, width, height, ingredients, m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        /**
         * This buffer layout leaves out the group, category and notification flag that Minecraft's
         * shaped serializer writes, so it does not match the real packet contents.
         */
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.set(i, Ingredient.m_43940_(buffer));
            }
            return new ShapedRecipe(id, width, height, ingredients, buffer.m_130267_());
        }

        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width);
            buffer.m_130130_(recipe.height);
            recipe.ingredients.forEach(ingredient -> ingredient.m_43923_(buffer));
            buffer.m_130055_(recipe.result);
        }
    }
}
