/*
 * Tells the client that a timed craft has started, finished or been cancelled. The server builds
 * one through started, done or cancelled, encode writes status, tick total, item and an optional
 * recipe id, and decode reads them back in the same order. On receipt handle defers to
 * handleClient, which maps each status to one GadCraftClientState call.
 */
package com.soldedor.gad.network;

import com.soldedor.gad.client.GadCraftClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class GadCraftStatusPacket {
    public enum Status {
        STARTED,
        DONE,
        CANCELLED
    }

    private final Status status;
    private final int totalTicks;
    private final ItemStack craftedItem;
    private final ResourceLocation activeRecipeId;

    public GadCraftStatusPacket(Status status, int totalTicks, ItemStack craftedItem, ResourceLocation activeRecipeId) {
        this.status = status;
        this.totalTicks = totalTicks;
        this.craftedItem = craftedItem.m_41777_();
        this.activeRecipeId = activeRecipeId;
    }

    public static GadCraftStatusPacket started(int totalTicks, ItemStack craftedItem, ResourceLocation activeRecipeId) {
        return new GadCraftStatusPacket(Status.STARTED, totalTicks, craftedItem, activeRecipeId);
    }

    public static GadCraftStatusPacket done() {
        // Done and cancelled carry no timing or item, so they send zero ticks, ItemStack.f_41583_
        // and no recipe id.
        return new GadCraftStatusPacket(Status.DONE, 0, ItemStack.f_41583_, null);
    }

    public static GadCraftStatusPacket cancelled() {
        return new GadCraftStatusPacket(Status.CANCELLED, 0, ItemStack.f_41583_, null);
    }

    public Status status() {
        return this.status;
    }

    public int totalTicks() {
        return this.totalTicks;
    }

    public ItemStack craftedItem() {
        return this.craftedItem;
    }

    public ResourceLocation activeRecipeId() {
        return this.activeRecipeId;
    }

    public static void encode(GadCraftStatusPacket packet, FriendlyByteBuf buffer) {
        // Status travels as its ordinal and decode indexes Status.values() with it, so reordering
        // or inserting constants changes what the numbers mean on the other side.
        buffer.m_130130_(packet.status.ordinal());
        buffer.m_130130_(packet.totalTicks);
        buffer.m_130055_(packet.craftedItem);
        // A presence flag precedes the recipe id so a null id costs only a boolean, and decode
        // reads the id only when the flag is true.
        buffer.writeBoolean(packet.activeRecipeId != null);
        if (packet.activeRecipeId != null) {
            buffer.m_130085_(packet.activeRecipeId);
        }
    }

    public static GadCraftStatusPacket decode(FriendlyByteBuf buffer) {
        Status status = Status.values()[buffer.m_130242_()];
        int totalTicks = buffer.m_130242_();
        ItemStack craftedItem = buffer.m_130267_();
        ResourceLocation activeRecipeId = buffer.readBoolean() ? buffer.m_130281_() : null;
        return new GadCraftStatusPacket(status, totalTicks, craftedItem, activeRecipeId);
    }

    public static void handle(GadCraftStatusPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs handleClient only when on the client dist, so the GadCraftClientState
        // calls are skipped elsewhere.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> handleClient(packet)));
        context.setPacketHandled(true);
    }

    private static void handleClient(GadCraftStatusPacket packet) {
        switch (packet.status) {
            case STARTED -> GadCraftClientState.start(packet.totalTicks, packet.craftedItem(), packet.activeRecipeId());
            case DONE -> GadCraftClientState.complete();
            case CANCELLED -> GadCraftClientState.stop();
        }
    }
}
