/*
 * Holds the mod's payload registration and two send helpers. register gives each payload type its
 * direction, codec and handler under one protocol version. sendTo and sendToServer hand payloads
 * to NeoForge's PacketDistributor, which needs the payload's type registered here to encode it.
 */
package games.brennan.dungeontrain.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's network channel: registers its payloads with their codecs and handlers, and sends them.
 */
public final class DungeonTrainNet {

    /** The channel's protocol version; both sides must agree. */
    static final String VERSION = "1";

    private DungeonTrainNet() {}

    /** Registers every payload; listens on the mod bus. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All thirteen registrations below share this one registrar, so every payload carries the
        // same version string.
        PayloadRegistrar registrar = event.registrar(VERSION);
        // playToServer: the client sends this payload and the server decodes and handles it.
        registrar.playToServer(TvHeldTogglePacket.TYPE, TvHeldTogglePacket.STREAM_CODEC, TvHeldTogglePacket::handle);
        registrar.playToServer(TvStreamChoicePacket.TYPE, TvStreamChoicePacket.STREAM_CODEC, TvStreamChoicePacket::handle);
        registrar.playToServer(LiveClaimResultPacket.TYPE, LiveClaimResultPacket.STREAM_CODEC, LiveClaimResultPacket::handle);
        registrar.playToServer(LiveModerationStrikePacket.TYPE, LiveModerationStrikePacket.STREAM_CODEC,
                LiveModerationStrikePacket::handle);
        // playToClient: only the server sends this payload, and its handler runs on the client.
        registrar.playToClient(PortalRoomDepthPacket.TYPE, PortalRoomDepthPacket.STREAM_CODEC, PortalRoomDepthPacket::handle);
        registrar.playToServer(LiveGiftAcceptPacket.TYPE, LiveGiftAcceptPacket.STREAM_CODEC, LiveGiftAcceptPacket::handle);
        registrar.playToClient(LiveCloseCallPacket.TYPE, LiveCloseCallPacket.STREAM_CODEC, LiveCloseCallPacket::handle);
        registrar.playToServer(ClientActionPacket.TYPE, ClientActionPacket.STREAM_CODEC, ClientActionPacket::handle);
        registrar.playToServer(ContentModePacket.TYPE, ContentModePacket.STREAM_CODEC, ContentModePacket::handle);
        registrar.playToClient(LiveMomentPacket.TYPE, LiveMomentPacket.STREAM_CODEC, LiveMomentPacket::handle);
        registrar.playToServer(BlockVariantEditPacket.TYPE, BlockVariantEditPacket.STREAM_CODEC, BlockVariantEditPacket::handle);
        registrar.playToServer(BlockVariantKeyPacket.TYPE, BlockVariantKeyPacket.STREAM_CODEC, BlockVariantKeyPacket::handle);
        registrar.playToClient(BlockVariantSyncPacket.TYPE, BlockVariantSyncPacket.STREAM_CODEC, BlockVariantSyncPacket::handle);
    }

    /** Server to one player's client. */
    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        // Goes to that one player's connection only.
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** This client to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        // Called on the client; sends over this client's connection to the server it is joined to.
        PacketDistributor.sendToServer(payload);
    }
}
