// Stand-in for the Vista mod's client side: its ffmpeg acquisition, started when its ffmpeg setting is on.
package net.mehvahdjukaar.vista;

import games.brennan.dungeontrain.mixin.vista.VistaModClientAccessor;
import java.util.concurrent.CompletableFuture;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpegManager;
import net.mehvahdjukaar.vista.configs.ClientConfigs;

public final class VistaModClient implements VistaModClientAccessor {
    public static CompletableFuture<FFmpeg> ffmpegFuture = ClientConfigs.canUseFFmpeg() ? FFmpegManager.getOrDownload(null) : null;

    private VistaModClient() {}
}
