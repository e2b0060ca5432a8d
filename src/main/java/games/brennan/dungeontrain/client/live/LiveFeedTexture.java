/*
 * Keeps a dynamic texture in step with a decode session. Each call reads the session's frame
 * sequence and RGBA bytes, repacks them to ARGB in the texture's image and uploads the result. The
 * texture can be drawn under its id only after register, and unregister releases that id from the
 * texture manager.
 */
package games.brennan.dungeontrain.client.live;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** A texture that shows a decode session's newest frame. */
final class LiveFeedTexture extends DynamicTexture {

    private final ResourceLocation id;
    private final LiveHlsSession session;
    /**
     * Sequence of the last uploaded frame, 0 until the first upload; hasPicture reads 0 as nothing
     * shown yet.
     */
    private long uploaded;

    LiveFeedTexture(ResourceLocation id, LiveHlsSession session, int width, int height) {
        super(width, height);
        this.id = id;
        this.session = session;
    }

    void register() { Minecraft.getInstance().getTextureManager().register(id, this); }

    void unregister() { Minecraft.getInstance().getTextureManager().release(id); }

    /** Copies in the session's newest frame when it is new and the same size. */
    void uploadFrameAtTime(int tick, float partialTick, boolean paused) {
        long seq = session.frameSequence();
        byte[] rgba = session.frame();
        BufferedImage pixels = getPixels();
        // Skips while paused, when the sequence equals the last upload, or when the byte count
        // isn't width×height×4. For example, a 320×180 texture needs 230400 bytes, so a frame of
        // another size is not written.
        if (paused || seq == uploaded || rgba == null || pixels == null
                || rgba.length != pixels.getWidth() * pixels.getHeight() * 4) return;
        long start = System.nanoTime();
        int[] argb = new int[rgba.length / 4];
        for (int i = 0; i < argb.length; i++) {
            // Each pixel's bytes in R, G, B, A order become the int A<<24 | R<<16 | G<<8 | B that
            // setRGB takes; & 0xFF stops bytes above 127 from sign-extending.
            argb[i] = (rgba[i * 4 + 3] & 0xFF) << 24 | (rgba[i * 4] & 0xFF) << 16 | (rgba[i * 4 + 1] & 0xFF) << 8
                    | rgba[i * 4 + 2] & 0xFF;
        }
        pixels.setRGB(0, 0, pixels.getWidth(), pixels.getHeight(), argb, 0, pixels.getWidth());
        upload();
        // Set only after a successful upload, so a frame rejected above for its size is checked
        // again on the next call.
        uploaded = seq;
        LivePerfStats.upload(System.nanoTime() - start);
    }

    boolean hasPicture() { return uploaded > 0; }
}
