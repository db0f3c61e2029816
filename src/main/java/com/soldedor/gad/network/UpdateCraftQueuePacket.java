/*
 * Carries a request from a player to reorder or drop one entry of that player's craft queue, as an
 * action and a queue index. encode writes the action and then the index, and decode reads them
 * back in that same order. handle queues the work only when the context has a sending player, and
 * marks the packet handled in every case. handleServer then does nothing unless the player's open
 * f_36096_ is a GadCraftingMenu, and otherwise passes the index to the matching GadCraftManager
 * method.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.menu.GadCraftManager;
import com.soldedor.gad.menu.GadCraftingMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class UpdateCraftQueuePacket {

    public enum Action {
        MOVE_TO_FRONT,
        REMOVE
    }

    private final Action action;
    private final int index;

    public UpdateCraftQueuePacket(Action action, int index) {
        this.action = action;
        this.index = index;
    }

    public Action action() {
        return action;
    }

    public int index() {
        return index;
    }

    /**
     * The write order here must stay in step with decode, which reads the action first and then
     * the index.
     */
    public static void encode(UpdateCraftQueuePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        buffer.m_130130_(packet.index);
    }

    public static UpdateCraftQueuePacket decode(FriendlyByteBuf buffer) {
        return new UpdateCraftQueuePacket(buffer.m_130066_(Action.class), buffer.m_130242_());
    }

    /**
     * getSender is null when no player sent the packet, so nothing is queued then.
     */
    public static void handle(UpdateCraftQueuePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            // enqueueWork defers the queue change to the main server thread instead of running it
            // on the network thread.
            context.enqueueWork(() -> handleServer(player, packet));
        }
        context.setPacketHandled(true);
    }

    private static void handleServer(ServerPlayer player, UpdateCraftQueuePacket packet) {
        if (!(player.f_36096_ instanceof GadCraftingMenu)) {
            return;
        }

        switch (packet.action()) {
            case MOVE_TO_FRONT -> GadCraftManager.moveQueuedCraftToFront(player, packet.index());
            case REMOVE -> GadCraftManager.removeQueuedCraft(player, packet.index());
        }
    }
}
