/*
 * Asks the server to open a GadCraftingMenu for the sender via GadCraftingMenu.openFor; it has no
 * fields, so encode writes nothing and decode returns a new instance.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.menu.GadCraftingMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class OpenGadCraftingMenuPacket {
    public static void encode(OpenGadCraftingMenuPacket packet, FriendlyByteBuf buffer) {
    }

    public static OpenGadCraftingMenuPacket decode(FriendlyByteBuf buffer) {
        return new OpenGadCraftingMenuPacket();
    }

    public static void handle(OpenGadCraftingMenuPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // The open runs on the main thread through enqueueWork; a null sender queues nothing, yet
        // the packet is still marked handled.
        if (player != null) {
            context.enqueueWork(() -> GadCraftingMenu.openFor(player));
        }
        context.setPacketHandled(true);
    }
}
