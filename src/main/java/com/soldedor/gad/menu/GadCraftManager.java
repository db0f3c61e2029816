/*
 * Keeps server-side timed crafting state per player: at most one active craft plus an ordered
 * queue of pending requests, both in static maps keyed by player UUID. startCraft either starts a
 * request at once or appends it to the queue. tickPlayer advances the active craft, hands out its
 * output, and pulls the next queued request when the craft finishes or is cancelled. For plain
 * recipes with no selections, the ingredients for every requested craft are taken out of the
 * inventory up front and refunded on cancel, death or logout; other recipes craft step by step
 * through a GadCraftingMenu. Queue changes and craft progress are mirrored to the client with
 * queue and status packets.
 */
package com.soldedor.gad.menu;

import com.soldedor.gad.compat.PackratIntegration;
import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.network.GadCraftQueuePacket;
import com.soldedor.gad.network.GadCraftStatusPacket;
import com.soldedor.gad.network.GadNetwork;
import com.soldedor.gad.recipe.FireworkCraftSelection;
import com.soldedor.gad.recipe.GadCraftingRecipe;
import com.soldedor.gad.recipe.InventoryRecipeMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class GadCraftManager {
    /**
     * At most one running craft per player. While an entry exists, queued requests wait, and
     * startCraft appends instead of starting.
     */
    private static final Map<UUID, ActiveCraft> ACTIVE_CRAFTS = new HashMap<>();
    /**
     * Pending requests per player, in start order; index 0 is the next to start. cleanupQueue
     * drops lists once they are empty.
     */
    private static final Map<UUID, List<QueuedCraft>> QUEUED_CRAFTS = new HashMap<>();

    private GadCraftManager() {
    }

    // Ingredients taken out of the inventory up front, plus the outputs they will produce.
    private record Reservation(
            List<List<ItemStack>> reservedInputsPerCraft,
            List<ItemStack> reservedOutputs,
            ItemStack craftedItemPreview
    ) {
    }

    /**
     * The preview stack is computed from the inventory at request time and kept for queue display.
     * A request that is started directly and fails is not queued; the player only gets the
     * missing-items message.
     */
    public static void startCraft(
            ServerPlayer player,
            GadCraftingRecipe recipe,
            Map<ResourceLocation, Integer> leatherDyeSelections,
            int shulkerSourceSlot,
            Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
            Map<Integer, ResourceLocation> subRecipeSelections,
            FireworkCraftSelection fireworkSelection,
            Map<Integer, Integer> repairSelections,
            int amount
    ) {
        QueuedCraft request = new QueuedCraft(
                recipe.m_6423_(),
                recipe,
                amount,
                leatherDyeSelections,
                shulkerSourceSlot,
                tagIngredientSelections,
                subRecipeSelections,
                fireworkSelection,
                repairSelections,
                buildCraftedItemPreview(player, recipe)
        );

        UUID playerId = player.m_20148_();
        // Starts directly only when nothing is running and nothing waits, so a new request never
        // overtakes older queued ones.
        if (!ACTIVE_CRAFTS.containsKey(playerId) && !hasQueuedCrafts(playerId)) {
            tryStartCraft(player, request, true);
            syncQueue(player);
            return;
        }

        QUEUED_CRAFTS.computeIfAbsent(playerId, ignored -> new ArrayList<>()).add(request);
        syncQueue(player);
    }

    /**
     * Advances the active craft by one tick, or tries to start the queue head when the player is
     * idle. The queue is also retried each tick, so a head that failed for missing items starts
     * once the items appear.
     */
    public static void tickPlayer(ServerPlayer player) {
        ActiveCraft craft = ACTIVE_CRAFTS.get(player.m_20148_());
        if (craft == null) {
            if (hasQueuedCrafts(player.m_20148_())) {
                tryStartNextQueuedCraft(player);
            }
            return;
        }

        // A craft without a reservation depends on the live inventory, so it is cancelled once
        // neither direct ingredients nor a recursive craft can cover it. Reserved crafts skip this
        // check because their inputs are already out of the inventory.
        if (!craft.hasReservation() && !hasIngredients(player, craft.recipe()) && !craftingMenu(player).isRecursivelyCraftable(craft.recipe())) {
            cancelCraft(player, true);
            return;
        }

        boolean done = craft.tick();
        if (!done) {
            return;
        }

        boolean success;
        // A reserved step only delivers the pre-computed output and cannot fail. An unreserved
        // step crafts a single unit through the menu, which can fail if items vanished.
        if (craft.hasReservation()) {
            finalizeReservedOutput(player, craft.currentReservedOutput());
            craft.consumeReservedStep();
            success = true;
        } else {
            success = performCraft(
                    player,
                    craft.recipe(),
                    1,
                    craft.leatherDyeSelections(),
                    craft.shulkerSourceSlot(),
                    craft.tagIngredientSelections(),
                    craft.subRecipeSelections(),
                    craft.fireworkSelection(),
                    craft.repairSelections()
            );
        }

        // Only the unreserved path reaches here, so there are no reserved inputs to give back.
        // Unlike completion, the queue is not advanced in the same tick; the next tickPlayer call
        // picks it up.
        if (!success) {
            ACTIVE_CRAFTS.remove(player.m_20148_());
            GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), GadCraftStatusPacket.cancelled());
            player.m_5661_(Component.m_237115_("message.gad.missing_items"), true);
            return;
        }

        craft.completeOneCraft();
        // After the last unit the craft is dropped, the client is told it is done, and queued
        // requests start in the same tick.
        if (!craft.hasMoreCrafts()) {
            ACTIVE_CRAFTS.remove(player.m_20148_());
            GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), GadCraftStatusPacket.done());
            tryStartNextQueuedCraft(player);
            return;
        }
        craft.startNextCraft();
        // The preview for the next unit comes from the next reserved output or the recipe's
        // inventory-dependent result. It falls back to the recipe's plain result when that is
        // empty.
        ItemStack craftedItemPreview = craft.hasReservation()
                ? craft.currentReservedOutput()
                : craft.recipe().getResultItem(player.m_9236_().m_9598_(), player.m_150109_()).m_41777_();
        if (craftedItemPreview.m_41619_()) {
            craftedItemPreview = craft.recipe().m_8043_(null).m_41777_();
        }
        GadNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                GadCraftStatusPacket.started(craft.ticksPerCraft(), craftedItemPreview, craft.recipe().m_6423_())
        );
    }

    /**
     * Does nothing when no craft is running. Otherwise the unused reserved inputs go back through
     * Packrat-aware insertion, the client gets a cancelled status, and the queue head is tried
     * next.
     */
    public static void cancelCraft(ServerPlayer player, boolean notifyInterrupted) {
        ActiveCraft removed = ACTIVE_CRAFTS.remove(player.m_20148_());
        if (removed == null) {
            return;
        }

        if (removed.hasReservation()) {
            refundReservedInputs(player, removed.remainingReservedInputs());
        }

        GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), GadCraftStatusPacket.cancelled());
        if (notifyInterrupted) {
            player.m_5661_(Component.m_237115_("message.gad.craft_interrupted"), true);
        }

        tryStartNextQueuedCraft(player);
    }

    public static ActiveCraft getActiveCraft(UUID playerId) {
        return ACTIVE_CRAFTS.get(playerId);
    }

    public static void onPlayerDeath(ServerPlayer player) {
        clearPlayerCraftingState(player, true);
    }

    public static void onPlayerLogout(ServerPlayer player) {
        clearPlayerCraftingState(player, false);
    }

    /**
     * Drops every player's state without refunds or packets.
     */
    public static void clearAllCraftingState() {
        ACTIVE_CRAFTS.clear();
        QUEUED_CRAFTS.clear();
    }

    public static boolean hasQueuedCrafts(UUID playerId) {
        List<QueuedCraft> queuedCrafts = QUEUED_CRAFTS.get(playerId);
        return queuedCrafts != null && !queuedCrafts.isEmpty();
    }

    /**
     * Index 0 is already the front, and out-of-range indexes are ignored. For example, queue [A,
     * B, C] with index 2 becomes [C, A, B].
     */
    public static void moveQueuedCraftToFront(ServerPlayer player, int index) {
        List<QueuedCraft> queue = QUEUED_CRAFTS.get(player.m_20148_());
        if (queue == null || index <= 0 || index >= queue.size()) {
            return;
        }

        QueuedCraft movedCraft = queue.remove(index);
        queue.add(0, movedCraft);
        syncQueue(player);
        // When idle, the new head gets a start attempt immediately, since it may have enough items
        // where the old head did not.
        if (getActiveCraft(player.m_20148_()) == null) {
            tryStartNextQueuedCraft(player);
        }
    }

    /**
     * Unlike moveQueuedCraftToFront, index 0 is valid here. An emptied list is cleaned up before
     * the sync.
     */
    public static void removeQueuedCraft(ServerPlayer player, int index) {
        List<QueuedCraft> queue = QUEUED_CRAFTS.get(player.m_20148_());
        if (queue == null || index < 0 || index >= queue.size()) {
            return;
        }

        queue.remove(index);
        cleanupQueue(player.m_20148_());
        syncQueue(player);
        if (getActiveCraft(player.m_20148_()) == null) {
            tryStartNextQueuedCraft(player);
        }
    }

    /**
     * Sends the whole queue as a snapshot, including an empty list when the player has none, so
     * the client can clear its display.
     */
    public static void syncQueue(ServerPlayer player) {
        List<QueuedCraft> queuedCrafts = QUEUED_CRAFTS.getOrDefault(player.m_20148_(), List.of());
        List<GadCraftQueuePacket.QueueEntry> entries = new ArrayList<>(queuedCrafts.size());
        for (QueuedCraft queuedCraft : queuedCrafts) {
            entries.add(new GadCraftQueuePacket.QueueEntry(
                    queuedCraft.recipeId(),
                    queuedCraft.displayStack(),
                    queuedCraft.amount()
            ));
        }

        GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new GadCraftQueuePacket(entries));
    }

    /**
     * Returns true when the request either finished instantly or became the active craft. The
     * amount is clamped to at least 1. In the instant, unreserved path a failure returns false
     * after earlier units of the loop were already crafted.
     */
    private static boolean tryStartCraft(ServerPlayer player, QueuedCraft request, boolean notifyMissingItems) {
        int craftCount = Math.max(1, request.amount());
        GadCraftingRecipe recipe = request.recipe();
        int ticksPerCraft = recipe.getEffectiveCraftTimeTicks();
        // What only a recursive craft can make is not reserved up front: the menu's craft resolves it.
        boolean reservationSupported = (hasIngredients(player, recipe) || !GadConfig.enableRecursiveIngredientCrafting()) && isReservationSupported(
                recipe,
                request.leatherDyeSelections(),
                request.tagIngredientSelections(),
                request.subRecipeSelections(),
                request.fireworkSelection(),
                request.repairSelections()
        );
        // Null when reservation is not supported, or when the inventory could not cover every
        // requested unit.
        Reservation reservation = reservationSupported
                ? reserveInputsAndOutputs(
                player,
                recipe,
                craftCount,
                request.leatherDyeSelections(),
                request.shulkerSourceSlot(),
                request.tagIngredientSelections(),
                request.subRecipeSelections(),
                request.fireworkSelection(),
                request.repairSelections()
        )
                : null;
        // Reservation applied but failed, so the items are missing. When reservation is not
        // applied, the craft still starts and tickPlayer cancels it later if ingredients never
        // appear.
        if (reservationSupported && reservation == null) {
            if (notifyMissingItems) {
                player.m_5661_(Component.m_237115_("message.gad.missing_items"), true);
            }
            return false;
        }

        boolean useReservation = reservation != null;
        // A craft time of zero or less never becomes active. Every unit is produced in this call,
        // and only a done status is sent.
        if (ticksPerCraft <= 0) {
            // Instant craft: hand out everything right away.
            if (useReservation) {
                for (ItemStack reservedOutput : reservation.reservedOutputs()) {
                    finalizeReservedOutput(player, reservedOutput);
                }
            } else {
                for (int index = 0; index < craftCount; index++) {
                    if (!performCraft(
                            player,
                            recipe,
                            1,
                            request.leatherDyeSelections(),
                            request.shulkerSourceSlot(),
                            request.tagIngredientSelections(),
                            request.subRecipeSelections(),
                            request.fireworkSelection(),
                            request.repairSelections()
                    )) {
                        if (notifyMissingItems) {
                            player.m_5661_(Component.m_237115_("message.gad.missing_items"), true);
                        }
                        return false;
                    }
                }
            }

            GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), GadCraftStatusPacket.done());
            return true;
        }

        // Unreserved crafts get empty reserved lists, so hasReservation is expected to be false
        // for them.
        ActiveCraft craft = new ActiveCraft(
                recipe.m_6423_(),
                recipe,
                craftCount,
                ticksPerCraft,
                request.leatherDyeSelections(),
                request.shulkerSourceSlot(),
                request.tagIngredientSelections(),
                request.subRecipeSelections(),
                request.fireworkSelection(),
                request.repairSelections(),
                useReservation ? reservation.reservedInputsPerCraft() : List.of(),
                useReservation ? reservation.reservedOutputs() : List.of()
        );
        ACTIVE_CRAFTS.put(player.m_20148_(), craft);
        // The reserved preview is copied from the first reserved output. The queued display stack
        // is used otherwise, and the result is rebuilt if it is empty.
        ItemStack craftedItemPreview = useReservation
                ? reservation.craftedItemPreview().m_41777_()
                : request.displayStack();
        if (craftedItemPreview.m_41619_()) {
            craftedItemPreview = buildCraftedItemPreview(player, recipe);
        }
        GadNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                GadCraftStatusPacket.started(ticksPerCraft, craftedItemPreview, recipe.m_6423_())
        );
        return true;
    }

    /**
     * Loops because instant crafts finish without becoming active. For example, queue [instant X,
     * timed Y] finishes X, removes it, then makes Y active and exits. It stops at the first
     * failure and leaves that request at the head.
     */
    private static void tryStartNextQueuedCraft(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        List<QueuedCraft> queue = QUEUED_CRAFTS.get(playerId);
        while (queue != null && !queue.isEmpty() && !ACTIVE_CRAFTS.containsKey(playerId)) {
            QueuedCraft nextCraft = queue.get(0);
            if (!tryStartCraft(player, nextCraft, false)) {
                syncQueue(player);
                return;
            }

            queue.remove(0);
            cleanupQueue(playerId);
            syncQueue(player);
            // Re-read because cleanupQueue may have removed the emptied list from the map.
            queue = QUEUED_CRAFTS.get(playerId);
        }
    }

    private static void cleanupQueue(UUID playerId) {
        List<QueuedCraft> queue = QUEUED_CRAFTS.get(playerId);
        if (queue != null && queue.isEmpty()) {
            QUEUED_CRAFTS.remove(playerId);
        }
    }

    /**
     * Death sends a cancelled status and logout does not. In both cases reserved inputs are
     * refunded and the whole queue is discarded without a refund, since queued requests hold no
     * items.
     */
    private static void clearPlayerCraftingState(ServerPlayer player, boolean sendCancelPacket) {
        UUID playerId = player.m_20148_();
        ActiveCraft activeCraft = ACTIVE_CRAFTS.remove(playerId);
        if (activeCraft != null) {
            if (activeCraft.hasReservation()) {
                refundReservedInputs(player, activeCraft.remainingReservedInputs());
            }
            if (sendCancelPacket) {
                GadNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), GadCraftStatusPacket.cancelled());
            }
        }
        QUEUED_CRAFTS.remove(playerId);
    }

    /**
     * The result computed against the player's inventory is preferred. The recipe's plain result,
     * queried with a null argument, is used when that result is empty.
     */
    private static ItemStack buildCraftedItemPreview(ServerPlayer player, GadCraftingRecipe recipe) {
        ItemStack craftedItemPreview = recipe.getResultItem(player.m_9236_().m_9598_(), player.m_150109_()).m_41777_();
        if (craftedItemPreview.m_41619_()) {
            craftedItemPreview = recipe.m_8043_(null).m_41777_();
        }
        return craftedItemPreview;
    }

    /**
     * True when the inventory alone covers at least one craft, without recursive sub-crafting.
     */
    private static boolean hasIngredients(ServerPlayer player, GadCraftingRecipe recipe) {
        return recipe.maxCraftable(player.m_150109_()) > 0;
    }

    private static boolean performCraft(
            ServerPlayer player,
            GadCraftingRecipe recipe,
            int amount,
            Map<ResourceLocation, Integer> leatherDyeSelections,
            int shulkerSourceSlot,
            Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
            Map<Integer, ResourceLocation> subRecipeSelections,
            FireworkCraftSelection fireworkSelection,
            Map<Integer, Integer> repairSelections
    ) {
        return craftingMenu(player).craftIgnoringCraftingTableAccess(
                recipe.m_6423_(),
                amount,
                leatherDyeSelections,
                shulkerSourceSlot,
                tagIngredientSelections,
                subRecipeSelections,
                fireworkSelection,
                repairSelections
        );
    }

    /**
     * Reuses the player's open GadCraftingMenu if there is one. Otherwise it wraps the inventory
     * in a new menu with container id 0.
     */
    private static GadCraftingMenu craftingMenu(ServerPlayer player) {
        if (player.f_36096_ instanceof GadCraftingMenu openMenu) {
            return openMenu;
        }
        return new GadCraftingMenu(0, player.m_150109_());
    }

    private static Reservation reserveInputsAndOutputs(
            ServerPlayer player,
            GadCraftingRecipe recipe,
            int requestedAmount,
            Map<ResourceLocation, Integer> leatherDyeSelections,
            int shulkerSourceSlot,
            Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
            Map<Integer, ResourceLocation> subRecipeSelections,
            FireworkCraftSelection fireworkSelection,
            Map<Integer, Integer> repairSelections
    ) {
        // Repeats the eligibility check from tryStartCraft, so this method returns null on its own
        // for ineligible recipes.
        if (!isReservationSupported(
                recipe,
                leatherDyeSelections,
                tagIngredientSelections,
                subRecipeSelections,
                fireworkSelection,
                repairSelections
        )) {
            return null;
        }

        int amount = Math.max(1, requestedAmount);
        // Fails before touching the inventory if fewer units are craftable than requested. For
        // example, a request for 3 with maxCraftable 2 returns null with nothing removed.
        if (recipe.maxCraftable(player.m_150109_()) < amount) {
            return null;
        }
        List<List<ItemStack>> reservedInputsPerCraft = new ArrayList<>();
        List<ItemStack> reservedOutputs = new ArrayList<>();

        // Pull the ingredients for every craft now; on any failure, give back what was already taken.
        for (int attempt = 0; attempt < amount; attempt++) {
            // Matched again on every pass because the previous pass already removed its inputs
            // from the inventory.
            InventoryRecipeMatcher.MatchResult match = recipe.matchInventory(player.m_150109_());
            if (!match.matched()) {
                refundReservedInputs(player, flattenReservedInputs(reservedInputsPerCraft));
                return null;
            }

            ItemStack output = recipe.getResultItem(player.m_9236_().m_9598_(), player.m_150109_()).m_41777_();
            if (output.m_41619_()) {
                refundReservedInputs(player, flattenReservedInputs(reservedInputsPerCraft));
                return null;
            }

            List<ItemStack> craftInputs = new ArrayList<>();
            // Removes the matched count from each slot and keeps copies of what actually came out.
            // Those copies are what a later cancel refunds.
            match.consumption().forEach((slot, amountUsed) -> {
                ItemStack removed = player.m_150109_().m_7407_(slot, amountUsed);
                if (!removed.m_41619_()) {
                    craftInputs.add(removed.m_41777_());
                }
            });

            reservedInputsPerCraft.add(List.copyOf(craftInputs));
            reservedOutputs.add(output.m_41777_());
        }

        // Runs once on the player's inventory menu, after every removal is done.
        player.f_36095_.m_38946_();
        // Preview is the first unit's output; the empty stack is kept only as a guard, since the
        // amount is at least 1.
        ItemStack preview = reservedOutputs.isEmpty() ? ItemStack.f_41583_ : reservedOutputs.get(0).m_41777_();
        return new Reservation(reservedInputsPerCraft, reservedOutputs, preview);
    }

    /**
     * Reservation is limited to ordinary recipes with no player choices. It returns false for a
     * null recipe, any of the listed special recipe kinds, any non-empty selection map, or a
     * firework selection other than empty. The shulker source slot is not considered.
     */
    private static boolean isReservationSupported(
            GadCraftingRecipe recipe,
            Map<ResourceLocation, Integer> leatherDyeSelections,
            Map<Integer, Map<ResourceLocation, Integer>> tagIngredientSelections,
            Map<Integer, ResourceLocation> subRecipeSelections,
            FireworkCraftSelection fireworkSelection,
            Map<Integer, Integer> repairSelections
    ) {
        if (recipe == null) {
            return false;
        }
        if (recipe.isLeatherDyeRecipe()
                || recipe.isShulkerBoxDyeRecipe()
                || recipe.isFireworkRecipe()
                || recipe.isDecoratedPotRecipe()
                || recipe.isRepairItemRecipe()
                || recipe.isSuspiciousStewRecipe()
                || recipe.isTippedArrowRecipe()
                || recipe.isShieldDecorationRecipe()
                || recipe.isBannerDuplicationRecipe()
                || recipe.isMapCloningRecipe()
                || recipe.isMapExtendingRecipe()
                || recipe.isBookCloningRecipe()) {
            return false;
        }
        return leatherDyeSelections.isEmpty()
                && tagIngredientSelections.isEmpty()
                && subRecipeSelections.isEmpty()
                && repairSelections.isEmpty()
                && fireworkSelection.equals(FireworkCraftSelection.empty());
    }

    /**
     * Empty outputs are skipped. A copy is inserted so the stored reserved stack is not changed by
     * the insertion.
     */
    private static void finalizeReservedOutput(ServerPlayer player, ItemStack reservedOutput) {
        if (!reservedOutput.m_41619_()) {
            PackratIntegration.insertItemWithPackratPriority(player, reservedOutput.m_41777_());
        }
    }

    private static void refundReservedInputs(ServerPlayer player, List<ItemStack> reservedInputs) {
        PackratIntegration.insertItemsWithPackratPriority(player, reservedInputs);
    }

    /**
     * Joins the per-craft input lists in craft order into one list for refunding.
     */
    private static List<ItemStack> flattenReservedInputs(List<List<ItemStack>> reservedInputsPerCraft) {
        List<ItemStack> flattened = new ArrayList<>();
        for (List<ItemStack> craftInputs : reservedInputsPerCraft) {
            flattened.addAll(craftInputs);
        }
        return flattened;
    }
}
