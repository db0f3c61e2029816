// Stand-in for Minecraft: a shapeless crafting recipe (each ingredient takes one non-empty slot).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new Serializer();
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    public boolean m_5818_(CraftingContainer container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                stacks.add(container.m_8020_(slot));
            }
        }
        if (stacks.size() != ingredients.size()) {
            return false;
        }
        int[] owner = new int[stacks.size()];
        Arrays.fill(owner, -1);
        for (int i = 0; i < ingredients.size(); i++) {
            if (!assign(i, stacks, owner, new boolean[stacks.size()])) {
                return false;
            }
        }
        return true;
    }

    // Augmenting-path matching of ingredients to stacks.
    private boolean assign(int ingredient, List<ItemStack> stacks, int[] owner, boolean[] seen) {
        for (int s = 0; s < stacks.size(); s++) {
            if (!seen[s] && ingredients.get(ingredient).test(stacks.get(s))) {
                seen[s] = true;
                if (owner[s] < 0 || assign(owner[s], stacks, owner, seen)) {
                    owner[s] = ingredient;
                    return true;
                }
            }
        }
        return false;
    }

    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    public boolean m_8004_(int width, int height) {
        return width * height >= ingredients.size();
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

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        /**
         * The "group" and "category" fields are ignored in this stub, while Minecraft's shapeless
         * serializer reads and keeps both.
         */
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            GsonHelper.m_13933_(json, "ingredients").forEach(element -> {
                Ingredient ingredient = Ingredient.m_43917_(element);
                if (!ingredient.m_43947_()) {
                    ingredients.add(ingredient);
                }
            });
            // The limit of nine is fixed in this stub, whereas Forge derives it from shaped-recipe
            // sizes that mods can raise.
            if (ingredients.isEmpty() || ingredients.size() > 9) {
                throw new JsonSyntaxException(ingredients.isEmpty() ? "No ingredients for shapeless recipe" : "Too many ingredients for shapeless recipe");
            }
            return new ShapelessRecipe(id, ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")), ingredients);
        }

        /**
         * This layout leaves out the group string and category that Minecraft's shapeless
         * serializer sends ahead of the ingredient count.
         */
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = buffer.m_130242_(); i > 0; i--) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }
            return new ShapelessRecipe(id, buffer.m_130267_(), ingredients);
        }

        public void m_6178_(FriendlyByteBuf buffer, ShapelessRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            recipe.ingredients.forEach(ingredient -> ingredient.m_43923_(buffer));
            buffer.m_130055_(recipe.result);
        }
    }
}
