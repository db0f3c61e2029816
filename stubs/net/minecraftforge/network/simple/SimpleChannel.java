// Stand-in for Forge: a packet channel; each packet is encoded to bytes, decoded again and handed to its handler.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255 || byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Bad or duplicate message " + index + " " + messageType.getName() + " on " + name);
        }
        Codec<MSG> codec = new Codec<>(index, encoder, decoder, handler, direction);
        byType.put(messageType, codec);
        byIndex.put(index, codec);
    }

    public <MSG> void sendToServer(MSG message) {
        Minecraft minecraft = Minecraft.m_91087_();
        ServerPlayer player = minecraft == null ? null : minecraft.f_91074_;
        if (player == null) {
            throw new IllegalStateException("Not connected: no client player to send " + message.getClass().getSimpleName());
        }
        transmit(message, NetworkDirection.PLAY_TO_SERVER, player, true);
    }

    // Only the client of this one game receives; a packet for any other player is encoded and dropped.
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean toThisClient = minecraft != null && minecraft.f_91074_ != null && minecraft.f_91074_ == target.target();
        transmit(message, NetworkDirection.PLAY_TO_CLIENT, null, toThisClient);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void transmit(MSG message, NetworkDirection direction, ServerPlayer sender, boolean deliver) {
        Codec<MSG> codec = (Codec<MSG>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered " + codec.direction().get()
                    + " but was sent " + direction);
        }
        ByteBuf wire = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(wire);
        out.m_130130_(codec.index());
        codec.encoder().accept(message, out);
        byte[] bytes = new byte[wire.readableBytes()];
        wire.readBytes(bytes);
        // Decoding and the handler run inside send or sendToServer, before they return; in Forge
        // the packet crosses the connection and the receiving side handles it later.
        if (deliver) {
            FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            receive((Codec<Object>) byIndex.get(in.m_130242_()), in, new NetworkEvent.Context(sender));
        }
    }

    private static <MSG> void receive(Codec<MSG> codec, FriendlyByteBuf in, NetworkEvent.Context context) {
        MSG decoded = codec.decoder().apply(in);
        codec.handler().accept(decoded, () -> context);
    }
}
