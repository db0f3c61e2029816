/*
 * Carries a crafting request, a recipe id, an amount and the player's ingredient choices, over a
 * Forge network channel. encode writes the fields in a fixed order and decode reads them back in
 * that same order. handle then queues handleServer as work only when the message has a sending
 * player. handleServer checks the sender's open GadCraftingMenu and passes every selection to
 * GadCraftManager.startCraft. Every map field is copied in the full constructor, and the shorter
 * constructors fill any selections they lack with empty values.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.menu.GadCraftManager;
import com.soldedor.gad.menu.GadCraftingMenu;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.GadCraftingRecipe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class CraftGadRecipePacket {
    private final ResourceLocation recipeId;
    private final int amount;
    private final Map<ResourceLocation, Integer> leatherDyeSelections;
    /**
     * Holds -1 when no shulker slot was chosen, which every shorter constructor supplies; encode
     * and decode carry it as a plain int.
     */
    private final int shulkerSourceSlot;
    /**
     * Keyed by ingredient index; each inner map pairs an item id with a count chosen for that tag
     * ingredient.
     */
    private final Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections;
    private final Map<Integer, ResourceLocation> subRecipeSelections;
    private final FireworkCraftSelection fireworkSelection;
    private final Map<Integer, Integer> repairSelections;

    /**
     * Each shorter constructor delegates down the chain with empty maps, -1 and
     * FireworkCraftSelection.empty(), so all paths end in the full constructor.
     */
    public CraftGadRecipePacket(ResourceLocation recipeId, int amount) {
        this(recipeId, amount, Map.of(), -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
    }

    public CraftGadRecipePacket(ResourceLocation recipeId, int amount, Map<ResourceLocation, Integer> leatherDyeSelections) {
        this(recipeId, amount, leatherDyeSelections, -1, Map.of(), FireworkCraftSelection.empty(), Map.of());
    }

    public CraftGadRecipePacket(ResourceLocation recipeId, int amount, Map<ResourceLocation, Integer> leatherDyeSelections,
                                Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections) {
        this(recipeId, amount, leatherDyeSelections, -1, tagIngredientSelections, FireworkCraftSelection.empty(), Map.of());
    }

    public CraftGadRecipePacket(ResourceLocation recipeId, int amount, Map<ResourceLocation, Integer> leatherDyeSelections,
                                Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections, FireworkCraftSelection fireworkSelection) {
        this(recipeId, amount, leatherDyeSelections, -1, tagIngredientSelections, fireworkSelection, Map.of());
    }

    public CraftGadRecipePacket(ResourceLocation recipeId, int amount, Map<ResourceLocation, Integer> leatherDyeSelections,
                                int shulkerSourceSlot, Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                                FireworkCraftSelection fireworkSelection, Map<Integer, Integer> repairSelections) {
        this(recipeId, amount, leatherDyeSelections, shulkerSourceSlot, tagIngredientSelections, Map.of(), fireworkSelection, repairSelections);
    }

    /**
     * Map.copyOf returns unmodifiable maps and throws NullPointerException on a null map, key or
     * value, so callers must pass non-null maps. The copies also do not keep the insertion order
     * of the LinkedHashMaps that decode builds.
     */
    public CraftGadRecipePacket(ResourceLocation recipeId, int amount, Map<ResourceLocation, Integer> leatherDyeSelections,
                                int shulkerSourceSlot, Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
                                Map<Integer, ResourceLocation> subRecipeSelections, FireworkCraftSelection fireworkSelection,
                                Map<Integer, Integer> repairSelections) {
        this.recipeId = recipeId;
        this.amount = amount;
        this.leatherDyeSelections = Map.copyOf(leatherDyeSelections);
        this.shulkerSourceSlot = shulkerSourceSlot;
        // Each inner map is copied before the outer one, so neither level of the tag selections
        // can be changed through the caller's maps after construction.
        Map<Integer, Map<ResourceLocation, Integer>> normalizedSelections = new LinkedHashMap<>();
        tagIngredientSelections.forEach((ingredientIndex, selectionMap) -> normalizedSelections.put(ingredientIndex, Map.copyOf(selectionMap)));
        this.tagIngredientSelections = Map.copyOf(normalizedSelections);
        this.subRecipeSelections = Map.copyOf(subRecipeSelections);
        this.fireworkSelection = fireworkSelection;
        this.repairSelections = Map.copyOf(repairSelections);
    }

    public ResourceLocation recipeId() {
        return this.recipeId;
    }

    public int amount() {
        return this.amount;
    }

    public Map<ResourceLocation, Integer> leatherDyeSelections() {
        return this.leatherDyeSelections;
    }

    public int shulkerSourceSlot() {
        return this.shulkerSourceSlot;
    }

    public Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections() {
        return this.tagIngredientSelections;
    }

    public Map<Integer, ResourceLocation> subRecipeSelections() {
        return this.subRecipeSelections;
    }

    public FireworkCraftSelection fireworkSelection() {
        return this.fireworkSelection;
    }

    public Map<Integer, Integer> repairSelections() {
        return this.repairSelections;
    }

    /**
     * The write order here is the wire format; decode must read the same fields in the same
     * sequence. Any field added, removed or reordered must change both methods together, or every
     * later field is read from the wrong bytes. Each map is written as its size followed by its
     * entries, for example a size of 2 and then two id/count pairs.
     */
    public static void encode(CraftGadRecipePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.recipeId);
        buffer.m_130130_(packet.amount);
        buffer.m_130130_(packet.leatherDyeSelections.size());
        packet.leatherDyeSelections.forEach((dyeId, count) -> {
            buffer.m_130085_(dyeId);
            buffer.m_130130_(count);
        });
        buffer.m_130130_(packet.shulkerSourceSlot);
        buffer.m_130130_(packet.tagIngredientSelections.size());
        // An inner map is written as the ingredient index, then its own size, then its pairs, so
        // it can be empty and still keep the stream aligned.
        packet.tagIngredientSelections.forEach((ingredientIndex, selectionMap) -> {
            buffer.m_130130_(ingredientIndex);
            buffer.m_130130_(selectionMap.size());
            selectionMap.forEach((itemId, count) -> {
                buffer.m_130085_(itemId);
                buffer.m_130130_(count);
            });
        });
        buffer.m_130130_(packet.subRecipeSelections.size());
        packet.subRecipeSelections.forEach((ingredientIndex, subRecipeId) -> {
            buffer.m_130130_(ingredientIndex);
            buffer.m_130085_(subRecipeId);
        });
        // The firework part is written as primary dyes, fade dyes, star selections, flight, shape,
        // trail and flicker, followed by the repair map.
        writeResourceSelectionMap(buffer, packet.fireworkSelection.primaryDyes());
        writeResourceSelectionMap(buffer, packet.fireworkSelection.fadeDyes());
        writeIntegerSelectionMap(buffer, packet.fireworkSelection.starSelections());
        buffer.m_130130_(packet.fireworkSelection.flight());
        buffer.m_130130_(packet.fireworkSelection.shape());
        buffer.writeBoolean(packet.fireworkSelection.trail());
        buffer.writeBoolean(packet.fireworkSelection.flicker());
        writeIntegerSelectionMap(buffer, packet.repairSelections);
    }

    /**
     * Reads into LinkedHashMaps; if a key repeats in the stream, put keeps the last value. The
     * counts come straight from the buffer and are not bounded here.
     */
    public static CraftGadRecipePacket decode(FriendlyByteBuf buffer) {
        ResourceLocation recipeId = buffer.m_130281_();
        int amount = buffer.m_130242_();
        int dyeSelectionCount = buffer.m_130242_();
        Map<ResourceLocation, Integer> leatherDyeSelections = new LinkedHashMap<>();
        for (int index = 0; index < dyeSelectionCount; index++) {
            leatherDyeSelections.put(buffer.m_130281_(), buffer.m_130242_());
        }
        int shulkerSourceSlot = buffer.m_130242_();
        int tagIngredientSelectionCount = buffer.m_130242_();
        Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections = new LinkedHashMap<>();
        for (int index = 0; index < tagIngredientSelectionCount; index++) {
            int ingredientIndex = buffer.m_130242_();
            int selectionCount = buffer.m_130242_();
            Map<ResourceLocation, Integer> selectionMap = new LinkedHashMap<>();
            for (int selectionIndex = 0; selectionIndex < selectionCount; selectionIndex++) {
                selectionMap.put(buffer.m_130281_(), buffer.m_130242_());
            }
            tagIngredientSelections.put(ingredientIndex, selectionMap);
        }
        int subRecipeSelectionCount = buffer.m_130242_();
        Map<Integer, ResourceLocation> subRecipeSelections = new LinkedHashMap<>();
        for (int index = 0; index < subRecipeSelectionCount; index++) {
            subRecipeSelections.put(buffer.m_130242_(), buffer.m_130281_());
        }
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the order encode wrote them; the argument order must stay aligned with that write order.
        FireworkCraftSelection fireworkSelection = new FireworkCraftSelection(
                readResourceSelectionMap(buffer),
                readResourceSelectionMap(buffer),
                readIntegerSelectionMap(buffer),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
        // The repair map is the last field, matching the final write in encode.
        Map<Integer, Integer> repairSelections = readIntegerSelectionMap(buffer);
        return new CraftGadRecipePacket(recipeId, amount, leatherDyeSelections, shulkerSourceSlot, tagIngredientSelections, subRecipeSelections, fireworkSelection, repairSelections);
    }

    /**
     * getSender is null when the message has no sending player, and in that case nothing is
     * queued. The packet is still marked handled either way. The work runs later through
     * enqueueWork rather than on the calling thread.
     */
    public static void handle(CraftGadRecipePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> handleServer(player, packet));
        }
        context.setPacketHandled(true);
    }

    /**
     * Returns silently if the player's f_36096_ is not a GadCraftingMenu, so a request arriving
     * after that menu changed does nothing.
     */
    private static void handleServer(ServerPlayer player, CraftGadRecipePacket packet) {
        if (!(player.f_36096_ instanceof GadCraftingMenu menu)) {
            return;
        }

        GadCraftingMenu.CraftCheckResult craftCheck = menu.getCraftCheck(packet.recipeId());
        // The pending state is read once from the player's UUID and covers both an active craft
        // and queued crafts.
        boolean hasPendingCraft = GadCraftManager.getActiveCraft(player.m_20148_()) != null || GadCraftManager.hasQueuedCrafts(player.m_20148_());
        // An invalid recipe and a missing crafting table each send a translated action-bar message
        // and stop, whether or not a craft is pending.
        if (craftCheck == GadCraftingMenu.CraftCheckResult.INVALID_RECIPE) {
            player.m_5661_(Component.m_237115_("message.gad.invalid_recipe"), true);
            return;
        }
        if (craftCheck == GadCraftingMenu.CraftCheckResult.MISSING_CRAFTING_TABLE) {
            player.m_5661_(Component.m_237115_("message.gad.missing_crafting_table"), true);
            return;
        }
        // Missing items only blocks the request when nothing is active or queued. With a craft
        // pending, the request goes on to startCraft despite the MISSING_ITEMS result.
        if (!hasPendingCraft && craftCheck == GadCraftingMenu.CraftCheckResult.MISSING_ITEMS) {
            player.m_5661_(Component.m_237115_("message.gad.missing_items"), true);
            return;
        }

        // An empty Optional from getRecipe ends the request without any message to the player.
        GadCraftingRecipe recipe = menu.getRecipe(packet.recipeId()).orElse(null);
        if (recipe == null) {
            return;
        }

        // The amount and all selections are passed through unchanged; any range checks on them are
        // left to startCraft.
        GadCraftManager.startCraft(player, recipe, packet.leatherDyeSelections(), packet.shulkerSourceSlot(), packet.tagIngredientSelections(), packet.subRecipeSelections(), packet.fireworkSelection(), packet.repairSelections(), packet.amount());
    }

    /**
     * Writes the size first so readResourceSelectionMap knows how many id/count pairs follow.
     */
    private static void writeResourceSelectionMap(FriendlyByteBuf buffer, Map<ResourceLocation, Integer> values) {
        buffer.m_130130_(values.size());
        values.forEach((key, count) -> {
            buffer.m_130085_(key);
            buffer.m_130130_(count);
        });
    }

    /**
     * An empty map is written as a size of 0, and this method then reads no pairs and returns an
     * empty map.
     */
    private static Map<ResourceLocation, Integer> readResourceSelectionMap(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        Map<ResourceLocation, Integer> values = new LinkedHashMap<>();
        for (int index = 0; index < size; index++) {
            values.put(buffer.m_130281_(), buffer.m_130242_());
        }
        return values;
    }

    /**
     * Writes the size first and then each integer key with its count, in the map's iteration
     * order.
     */
    private static void writeIntegerSelectionMap(FriendlyByteBuf buffer, Map<Integer, Integer> values) {
        buffer.m_130130_(values.size());
        values.forEach((key, count) -> {
            buffer.m_130130_(key);
            buffer.m_130130_(count);
        });
    }

    /**
     * Reads the key before the count within each pair, mirroring writeIntegerSelectionMap.
     */
    private static Map<Integer, Integer> readIntegerSelectionMap(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        Map<Integer, Integer> values = new LinkedHashMap<>();
        for (int index = 0; index < size; index++) {
            values.put(buffer.m_130242_(), buffer.m_130242_());
        }
        return values;
    }
}
