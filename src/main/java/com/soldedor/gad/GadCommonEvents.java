/*
 * Hooks Forge game events to route crafting-table clicks into the GAD menu and to keep
 * GadCraftManager's per-player state in step with the server. Each server player tick can first
 * empty the inventory's 2x2 crafting grid, and then it hands the player to
 * GadCraftManager.tickPlayer. Death, logout and server shutdown are passed on to the manager so
 * its per-player crafting state is released. On shutdown, the whole store is cleared after every
 * online player has been handled.
 */
package com.soldedor.gad;

import com.soldedor.gad.config.GadConfig;
import com.soldedor.gad.menu.GadCraftManager;
import com.soldedor.gad.menu.GadCraftingMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GadMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GadCommonEvents {
    /**
     * These are indices into the player's inventory menu slot list: 0 is the crafting result, and
     * 1 through 4 inclusive are the four grid inputs.
     */
    private static final int INVENTORY_CRAFT_RESULT_SLOT = 0;
    private static final int INVENTORY_CRAFT_INPUT_START = 1;
    private static final int INVENTORY_CRAFT_INPUT_END = 4;

    private GadCommonEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!GadConfig.rightClickCraftingTableOpensGad()) {
            return;
        }

        // Only the main-hand event is acted on, and the off-hand event passes through untouched.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50091_)) {
            return;
        }

        // The event is cancelled on both sides, before the side check, so the block's own handling
        // is stopped on both sides, but only the server-side ServerPlayer branch opens the menu.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().m_5776_()));

        if (!event.getLevel().m_5776_() && event.getEntity() instanceof ServerPlayer serverPlayer) {
            GadCraftingMenu.openFor(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.m_9236_().m_5776_()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // When the grid is left visible, nothing is drained and only the manager's tick runs.
        if (!GadConfig.hidePlayerInventoryCraftingGrid()) {
            GadCraftManager.tickPlayer(serverPlayer);
            return;
        }

        // Move anything left in the hidden 2x2 grid back to the player and clear its result slot
        boolean changed = false;
        // Each non-empty input is removed in full, and the removed stack is offered to the
        // inventory through m_36054_. If that returns false, the stack is passed to m_36176_
        // instead.
        for (int slotIndex = INVENTORY_CRAFT_INPUT_START; slotIndex <= INVENTORY_CRAFT_INPUT_END; slotIndex++) {
            Slot slot = serverPlayer.f_36095_.f_38839_.get(slotIndex);
            ItemStack stack = slot.m_7993_();
            if (!stack.m_41619_()) {
                ItemStack toReturn = slot.m_6201_(stack.m_41613_());
                if (!toReturn.m_41619_()) {
                    if (!serverPlayer.m_150109_().m_36054_(toReturn)) {
                        serverPlayer.m_36176_(toReturn, false);
                    }
                    changed = true;
                }
            }
        }

        Slot resultSlot = serverPlayer.f_36095_.f_38839_.get(INVENTORY_CRAFT_RESULT_SLOT);
        ItemStack resultStack = resultSlot.m_7993_();
        // The result slot is emptied without giving its stack to the player, so the hidden grid's
        // output cannot be taken.
        if (!resultStack.m_41619_()) {
            resultSlot.m_6201_(resultStack.m_41613_());
            changed = true;
        }

        // m_38946_ runs only when a slot actually changed, so idle ticks skip it.
        if (changed) {
            serverPlayer.f_36095_.m_38946_();
        }

        // The manager ticks in both branches, and here it runs after the grid cleanup.
        GadCraftManager.tickPlayer(serverPlayer);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            GadCraftManager.onPlayerDeath(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            GadCraftManager.onPlayerLogout(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each online player goes through the same logout path first, and then
        // clearAllCraftingState wipes whatever state remains.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            GadCraftManager.onPlayerLogout(player);
        }
        GadCraftManager.clearAllCraftingState();
    }
}
