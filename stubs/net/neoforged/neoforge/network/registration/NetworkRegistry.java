// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and the trip of one payload through its codec to its handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, String version) {}

    /** What a handler is given: the player on the receiving side's connection, and that side's main thread. */
    private record Context(Player player, Executor mainThread) implements IPayloadContext {
        public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, mainThread); }
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(codec, handler, toServer, version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /**
     * Sends {@code payload} one way: it is written through its codec, read back on the other side and handed to
     * its handler with {@code player} and that side's {@code mainThread}. Returns the payload as it arrived.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T deliver(T payload, boolean toServer, Player player, Executor mainThread) {
        Registration<T> reg = (Registration<T>) PAYLOADS.get(payload.type().id());
        if (reg == null || reg.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + "-bound payload registered as " + payload.type().id());
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        reg.codec().encode(out, payload);
        FriendlyByteBuf in = new FriendlyByteBuf(out.toByteArray());
        T arrived = reg.codec().decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException(in.readableBytes() + " extra bytes after payload " + payload.type().id());
        }
        reg.handler().handle(arrived, new Context(player, mainThread));
        return arrived;
    }
}
