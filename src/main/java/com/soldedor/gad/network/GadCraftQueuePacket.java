/*
 * Carries a server's crafting queue to the client as a list of recipe id, display stack and amount
 * entries, written and read back in that same field order, and hands the decoded list to
 * GadCraftClientState on the client's main thread.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.client.GadCraftClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class GadCraftQueuePacket {
    private final List<QueueEntry> entries;

    public GadCraftQueuePacket(List<QueueEntry> entries) {
        // Held as an unmodifiable copy, so later changes to the caller's list do not reach the
        // packet once it is built.
        this.entries = List.copyOf(entries);
    }

    public List<QueueEntry> entries() {
        return this.entries;
    }

    public static void encode(GadCraftQueuePacket packet, FriendlyByteBuf buffer) {
        // The entry count goes first because decode uses it as the loop bound, and each entry's
        // three fields must stay in the order decode reads them.
        buffer.m_130130_(packet.entries.size());
        for (QueueEntry entry : packet.entries) {
            buffer.m_130085_(entry.recipeId());
            buffer.m_130055_(entry.displayStack());
            buffer.m_130130_(entry.amount());
        }
    }

    public static GadCraftQueuePacket decode(FriendlyByteBuf buffer) {
        int size = buffer.m_130242_();
        List<QueueEntry> entries = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            entries.add(new QueueEntry(buffer.m_130281_(), buffer.m_130267_(), buffer.m_130242_()));
        }
        return new GadCraftQueuePacket(entries);
    }

    public static void handle(GadCraftQueuePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The state update is deferred through enqueueWork instead of running on the network
        // thread that delivers the packet.
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ != null) {
                GadCraftClientState.updateQueue(packet.entries());
            }
        });
        context.setPacketHandled(true);
    }

    public record QueueEntry(ResourceLocation recipeId, ItemStack displayStack, int amount) {
        public QueueEntry {
            displayStack = displayStack.m_41777_();
            // Amount is clamped to at least 1, so an entry built with 0 or -3 is stored and sent
            // as 1.
            amount = Math.max(1, amount);
        }

        @Override
        public ItemStack displayStack() {
            return this.displayStack.m_41777_();
        }
    }
}
