package games.brennan.dungeontrain.net;

import games.brennan.dungeontrain.event.LiveFeedEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server report of how a take-over claim ended, with the name of
 * what cut it off, if anything. The server hands it to
 * {@link LiveFeedEvents#onTakeoverResult}.
 */
public record LiveClaimResultPacket(Result result, String cutOff) implements CustomPacketPayload {

    /** Longest name sent; longer names are sent as empty. */
    public static final int MAX_NAME = 64;

    /** A {@code null} cutOff reads as empty. */
    public LiveClaimResultPacket { cutOff = cutOff == null ? "" : cutOff; }

    public LiveClaimResultPacket(Result result) { this(result, ""); }

    public enum Result {
        /** The claim went live. */
        LIVE,
        /** The claim was refused. */
        REJECTED,
        /** The claim did not stick and the player stayed a viewer; also the fallback for an unknown value. */
        STAYED_VIEWER
    }

    public static final CustomPacketPayload.Type<LiveClaimResultPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_claim_result"));

    public static final StreamCodec<FriendlyByteBuf, LiveClaimResultPacket> STREAM_CODEC =
        StreamCodec.of(LiveClaimResultPacket::encode, LiveClaimResultPacket::decode);

    private static void encode(FriendlyByteBuf buf, LiveClaimResultPacket p) {
        // The wire form is the enum's position, so reordering or inserting Result constants
        // changes what an old peer's number means.
        buf.writeVarInt(p.result.ordinal());
        String name = p.cutOff;
        // Names over MAX_NAME characters go out as empty instead of being cut short, which keeps
        // writeUtf within its limit.
        buf.writeUtf(name.length() > MAX_NAME ? "" : name, MAX_NAME);
    }

    private static LiveClaimResultPacket decode(FriendlyByteBuf buf) {
        int ord = buf.readVarInt();
        Result[] all = Result.values();
        // Read the name unconditionally: the buffer is positional, so it must
        // be consumed even when the result ordinal is out of range.
        String cutOff = buf.readUtf(MAX_NAME);
        // Any ordinal outside 0..2, negative ones included, becomes STAYED_VIEWER; for example, 3
        // falls back.
        return new LiveClaimResultPacket(ord >= 0 && ord < all.length ? all[ord] : Result.STAYED_VIEWER, cutOff);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LiveClaimResultPacket packet, IPayloadContext ctx) {
        // The work runs on the server thread, not the network thread, before touching game state.
        ctx.enqueueWork(() -> {
            // A packet without a server-side player is dropped without a reply.
            if (ctx.player() instanceof ServerPlayer sender) {
                LiveFeedEvents.onTakeoverResult(sender, packet.result(), packet.cutOff());
            }
        });
    }
}
