/*
 * Lets outside code replace the Vista client's static FFmpeg future.
 */
package games.brennan.dungeontrain.mixin.vista;

import java.util.concurrent.CompletableFuture;

import net.mehvahdjukaar.vista.VistaModClient;
import net.mehvahdjukaar.vista.client.web.ffmpeg.FFmpeg;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for the static {@code VistaModClient#ffmpegFuture} field.
 */
@Mixin(value = VistaModClient.class, remap = false)
public interface VistaModClientAccessor {

    @Accessor("ffmpegFuture")
    static void dungeontrain$setFfmpegFuture(CompletableFuture<FFmpeg> future) {
        // Mixin replaces this body when the class loads, so the throw runs only if the accessor
        // was not applied.
        throw new AssertionError();
    }
}
