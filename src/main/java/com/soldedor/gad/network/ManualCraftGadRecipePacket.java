/*
 * Sends a manual grid craft from client to server as a grid size plus a list of source slot
 * indexes, and on the server's main thread asks the player's open GadCraftingMenu to perform it,
 * telling the player when it refuses.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.GadMod;
import com.soldedor.gad.menu.GadCraftingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ManualCraftGadRecipePacket {
    private final int gridSize;
    private final List<Integer> sourceSlots;

    public ManualCraftGadRecipePacket(int gridSize, List<Integer> sourceSlots) {
        this.gridSize = gridSize;
        this.sourceSlots = List.copyOf(sourceSlots);
    }

    public int gridSize() {
        return this.gridSize;
    }

    public List<Integer> sourceSlots() {
        return this.sourceSlots;
    }

    public static void encode(ManualCraftGadRecipePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.gridSize);
        buffer.m_130130_(packet.sourceSlots.size());
        for (int slot : packet.sourceSlots) {
            // Each slot is shifted up by one on the wire and shifted back in decode, so -1 travels
            // as 0 and slot 4 as 5.
            buffer.m_130130_(slot + 1);
        }
    }

    public static ManualCraftGadRecipePacket decode(FriendlyByteBuf buffer) {
        int gridSize = buffer.m_130242_();
        int slotCount = buffer.m_130242_();
        // Every entry takes at least one byte, so the initial capacity is capped by the bytes left
        // rather than by the sent count alone.
        List<Integer> sourceSlots = new ArrayList<>(Math.min(slotCount, buffer.readableBytes()));
        for (int index = 0; index < slotCount; index++) {
            sourceSlots.add(buffer.m_130242_() - 1);
        }
        return new ManualCraftGadRecipePacket(gridSize, sourceSlots);
    }

    public static void handle(ManualCraftGadRecipePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // A packet with no sender does no work but is still marked handled.
        if (player != null) {
            context.enqueueWork(() -> handleServer(player, packet));
        }
        context.setPacketHandled(true);
    }

    private static void handleServer(ServerPlayer player, ManualCraftGadRecipePacket packet) {
        // Nothing happens if the player has since closed the menu or has a different one open.
        if (player.f_36096_ instanceof GadCraftingMenu menu) {
            if (!menu.manualCraft(packet.gridSize(), packet.sourceSlots())) {
                GadMod.LOGGER.debug("Rejected manual GAD craft attempt for {}", player.m_36316_().getName());
                player.m_5661_(Component.m_237115_("message.gad.missing_items"), true);
            }
        }
    }
}
