/*
 * Asks the server to cancel the sender's craft; the packet has no fields, so encode writes nothing
 * and decode returns a new instance. handle defers the work to the main thread.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.menu.GadCraftManager;
import com.soldedor.gad.menu.GadCraftingMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class CancelGadCraftPacket {
    public static void encode(CancelGadCraftPacket packet, FriendlyByteBuf buffer) {
    }

    public static CancelGadCraftPacket decode(FriendlyByteBuf buffer) {
        return new CancelGadCraftPacket();
    }

    public static void handle(CancelGadCraftPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // A null sender, meaning the packet came from no client player, queues nothing; the packet
        // is still marked handled.
        if (player != null) {
            context.enqueueWork(() -> handleServer(player));
        }
        context.setPacketHandled(true);
    }

    private static void handleServer(ServerPlayer player) {
        // The cancel is skipped unless f_36096_ is a GadCraftingMenu.
        if (player.f_36096_ instanceof GadCraftingMenu) {
            GadCraftManager.cancelCraft(player, false);
        }
    }
}
