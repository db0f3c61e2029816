/*
 * Creates the mod's single SimpleChannel and registers each packet type on it with its codec, its
 * handler and the one direction it may travel in.
 */
package com.soldedor.gad.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GadNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance predicates compare against PROTOCOL_VERSION, so a client and server whose
     * version strings differ are rejected on either side.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("gad", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Starts at 0 and is bumped once per registration, so the ids below run 0 through 6 in the
     * order the calls appear.
     */
    private static int nextPacketId;

    private GadNetwork() {
    }

    public static void register() {
        // Ids depend on call order, so both sides must run this same sequence; moving a line
        // renumbers the packets after it, e.g. swapping the first two gives CraftGadRecipePacket
        // id 0 instead of 1.
        CHANNEL.registerMessage(nextPacketId++, OpenGadCraftingMenuPacket.class, OpenGadCraftingMenuPacket::encode, OpenGadCraftingMenuPacket::decode, OpenGadCraftingMenuPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, CraftGadRecipePacket.class, CraftGadRecipePacket::encode, CraftGadRecipePacket::decode, CraftGadRecipePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, ManualCraftGadRecipePacket.class, ManualCraftGadRecipePacket::encode, ManualCraftGadRecipePacket::decode, ManualCraftGadRecipePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, CancelGadCraftPacket.class, CancelGadCraftPacket::encode, CancelGadCraftPacket::decode, CancelGadCraftPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextPacketId++, GadCraftStatusPacket.class, GadCraftStatusPacket::encode, GadCraftStatusPacket::decode, GadCraftStatusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, GadCraftQueuePacket.class, GadCraftQueuePacket::encode, GadCraftQueuePacket::decode, GadCraftQueuePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextPacketId++, UpdateCraftQueuePacket.class, UpdateCraftQueuePacket::encode, UpdateCraftQueuePacket::decode, UpdateCraftQueuePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
