/*
 * Pairs an Ingredient with a required quantity of at least one, and reads that pair from recipe
 * JSON or the network and writes it back. It also derives display data: a sample stack, and the
 * tag ids found by walking the ingredient's m_43942_ JSON form. The tag ids keep their first-seen
 * order with repeats dropped, and tagTooltips turns them into readable lines, capped unless
 * expanded.
 */
package com.soldedor.gad.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record CountedIngredient(Ingredient ingredient, int count) {
    /**
     * A count of zero or less throws, so both fromJson and fromNetwork fail on such input rather
     * than building an unusable ingredient.
     */
    public CountedIngredient {
        if (count < 1) {
            throw new IllegalArgumentException("Ingredient count must be at least 1");
        }
    }

    public static CountedIngredient fromJson(JsonObject jsonObject) {
        JsonElement ingredientJson = jsonObject.get("ingredient");
        if (ingredientJson == null) {
            throw new IllegalArgumentException("Missing ingredient definition");
        }
        // When the "count" key is absent, the count defaults to 1.
        int count = GsonHelper.m_13824_(jsonObject, "count", 1);
        return new CountedIngredient(Ingredient.m_43917_(ingredientJson), count);
    }

    /**
     * The ingredient is read before the count, matching the write order in toNetwork.
     */
    public static CountedIngredient fromNetwork(FriendlyByteBuf buffer) {
        Ingredient ingredient = Ingredient.m_43940_(buffer);
        int count = buffer.m_130242_();
        return new CountedIngredient(ingredient, count);
    }

    public void toNetwork(FriendlyByteBuf buffer) {
        ingredient.m_43923_(buffer);
        buffer.m_130130_(count);
    }

    public ItemStack displayStack() {
        ItemStack[] stacks = ingredient.m_43908_();
        // An ingredient with no stacks gives ItemStack.f_41583_ instead of indexing into an empty
        // array.
        return stacks.length == 0 ? ItemStack.f_41583_ : stacks[0];
    }

    /**
     * The tag list is rebuilt from JSON on every call, with nothing cached.
     */
    public boolean isTagIngredient() {
        return !tagIds().isEmpty();
    }

    public List<ResourceLocation> tagIds() {
        return extractTagIds(ingredient.m_43942_());
    }

    /**
     * With five tags, a limit of 3 and expanded false, this gives "Any", three names and the shift
     * hint, which is five lines. With expanded true it gives "Any" and all five names with no
     * hint. An ingredient with no tags gives an empty list.
     */
    public List<Component> tagTooltips(boolean expanded, int collapsedTagLimit) {
        List<ResourceLocation> tagIds = tagIds();
        if (tagIds.isEmpty()) {
            return List.of();
        }

        List<Component> tooltips = new ArrayList<>();
        tooltips.add(Component.m_237113_("Any"));
        int visibleTags = expanded ? tagIds.size() : Math.min(tagIds.size(), collapsedTagLimit);
        for (int i = 0; i < visibleTags; i++) {
            tooltips.add(Component.m_237113_(formatTagName(tagIds.get(i))));
        }
        if (!expanded && tagIds.size() > collapsedTagLimit) {
            tooltips.add(Component.m_237113_("(hold shift to show more)"));
        }
        return List.copyOf(tooltips);
    }

    /**
     * The LinkedHashSet drops repeated tags while keeping the order in which they were first met.
     */
    private static List<ResourceLocation> extractTagIds(JsonElement ingredientJson) {
        LinkedHashSet<ResourceLocation> tagIds = new LinkedHashSet<>();
        collectTagIds(ingredientJson, tagIds);
        return List.copyOf(tagIds);
    }

    private static void collectTagIds(JsonElement ingredientJson, LinkedHashSet<ResourceLocation> tagIds) {
        if (ingredientJson == null || ingredientJson.isJsonNull()) {
            return;
        }

        // The elements of an array are searched one by one, so a list of alternatives contributes
        // all of its tags.
        if (ingredientJson.isJsonArray()) {
            JsonArray jsonArray = ingredientJson.getAsJsonArray();
            for (JsonElement element : jsonArray) {
                collectTagIds(element, tagIds);
            }
            return;
        }

        if (ingredientJson.isJsonObject()) {
            JsonObject jsonObject = ingredientJson.getAsJsonObject();
            if (jsonObject.has("tag")) {
                // A null tag id from m_135820_ is skipped instead of being added.
                ResourceLocation tagId = ResourceLocation.m_135820_(GsonHelper.m_13906_(jsonObject, "tag"));
                if (tagId != null) {
                    tagIds.add(tagId);
                }
            }
            // Every key other than "tag" is searched too, so tags nested deeper inside objects are
            // also found.
            for (String key : jsonObject.keySet()) {
                if (!"tag".equals(key)) {
                    collectTagIds(jsonObject.get(key), tagIds);
                }
            }
        }
    }

    /**
     * The m_135827_ part is shown only when it differs from "minecraft", and it comes before the
     * words from m_135815_.
     */
    private static String formatTagName(ResourceLocation tagId) {
        StringBuilder builder = new StringBuilder();
        if (!"minecraft".equals(tagId.m_135827_())) {
            appendWords(builder, tagId.m_135827_());
        }
        appendWords(builder, tagId.m_135815_());
        return builder.toString();
    }

    private static void appendWords(StringBuilder builder, String rawText) {
        // The text is split on runs of '/', '_' or '-', and each piece is capitalised. For example
        // "ingots/iron" becomes "Ingots Iron" and "STONE_bricks" becomes "Stone Bricks". Leading
        // separators give an empty first piece, which is skipped.
        for (String part : rawText.split("[/_-]+")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
    }
}
