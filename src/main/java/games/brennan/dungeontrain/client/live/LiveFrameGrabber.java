package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL21C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.system.MemoryUtil;

/**
 * Pulls a freshly-rendered frame off the GPU into a CPU-side RGBA
 * buffer. Each frame is scaled into the grabber's fixed
 * {@code width × height} slot via {@code glBlitFramebuffer}; the GPU
 * does the resample.
 *
 * <h3>Non-blocking PBO async readback</h3>
 *
 * <p>The read is split into pipelined stages, decoupling the CPU from
 * the GPU:</p>
 * <ol>
 *   <li><b>Issue</b>: {@code glReadPixels} into a <i>pixel-pack
 *       buffer</i> (PBO), which only enqueues a command and returns,
 *       then insert a {@code glFenceSync} behind it. No
 *       {@code glFinish}.</li>
 *   <li><b>Collect</b>: once the fence reports signalled,
 *       {@code glGetBufferSubData} pulls the PBO into a pooled CPU
 *       buffer and the {@code latest} handoff is updated. The fence
 *       check is non-blocking.</li>
 *   <li>Repeat on the next grab. A ring of {@value #RING} PBOs lets
 *       several readbacks be in flight at once.</li>
 * </ol>
 *
 * <p>Latency grows by a frame or two in exchange for never stalling
 * on the GPU.</p>
 */
public final class LiveFrameGrabber implements AutoCloseable {

    /** Buffers parked in the pool at any time. */
    private static final int POOL = 3;

    /** PBO ring depth. When every slot is still in flight a grab is
     * skipped and the previous frame keeps being served. */
    private static final int RING = 3;

    private final int width;
    private final int height;
    private final int frameBytes;

    private final TextureTarget target;

    private final ArrayBlockingQueue<ByteBuffer> pool =
            new ArrayBlockingQueue<>(POOL);
    private final AtomicReference<ByteBuffer> latest =
            new AtomicReference<>();

    // ----------------------------------------------------------------
    // Async PBO readback state — touched only from the thread that
    // calls grab/close, so it needs no synchronisation.
    // ----------------------------------------------------------------

    /** Tracks which ring slots hold an in-flight readback. */
    private final LivePboRing ring = new LivePboRing(RING);
    /** GL pixel-pack buffer object ids, one per ring slot. */
    private final int[] pbos = new int[RING];
    /** GPU fence per ring slot; 0 = slot is idle. */
    private final long[] fences = new long[RING];

    private volatile boolean closed;

    public LiveFrameGrabber(int width, int height) {
        this.width = width;
        this.height = height;
        this.frameBytes = width * height * 4;

        // Off-screen target every grab copies INTO. Depth not needed.
        this.target = new TextureTarget(width, height, false, Minecraft.ON_OSX);

        // Pre-allocate pool. Buffers get recycled back to the pool and
        // are only freed when the grabber closes.
        for (int i = 0; i < POOL; i++) {
            pool.add(MemoryUtil.memAlloc(frameBytes));
        }

        // Allocate the readback PBOs. GL_STREAM_READ: written once by
        // the GPU readback, read once by the CPU collect. glBufferData
        // with no source just reserves storage now so the per-grab
        // issue doesn't have to re-specify it.
        GL15C.glGenBuffers(pbos);
        for (int p : pbos) {
            GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, p);
            GL15C.glBufferData(GL21C.GL_PIXEL_PACK_BUFFER, frameBytes, GL15C.GL_STREAM_READ);
        }
        GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, 0);
    }

    public int width() { return width; }
    public int height() { return height; }

    /**
     * Pump a finished frame: collect any finished asynchronous readback
     * into the {@code latest} handoff, then {@code glBlitFramebuffer}
     * {@code main} → {@code target} with a crop matching the target's
     * aspect (see {@link LiveAspect#cropRect}), then issue this frame's
     * readback into a free PBO slot. {@code main} is rebound for
     * writing afterwards.
     *
     * <p>{@code main} is the framebuffer Minecraft is rendering INTO;
     * pass {@code Minecraft.getMainRenderTarget()}.</p>
     */
    public void grab(RenderTarget main) {
        if (closed || main == null) return;
        long startNs = System.nanoTime();
        try {
            // First reap any readback whose GPU work has retired — this
            // is where the latest-frame buffer gets handed off.
            collectFinished();

            GlStateManager._glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, main.frameBufferId);
            GlStateManager._glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
            // Crop the source to the target's aspect so the blit doesn't
            // stretch. Destination is the full target rect.
            int[] crop = LiveAspect.cropRect(main.width, main.height, width, height);
            GL30C.glBlitFramebuffer(
                    crop[0], crop[1], crop[2], crop[3],
                    0, 0, width, height,
                    GL30C.GL_COLOR_BUFFER_BIT, GL30C.GL_LINEAR);
            // Stamp the stream name over the blitted frame.
            StreamNameTag.drawInto(target);
            // Copy the toast areas from the main framebuffer over the
            // blitted frame. Runs after StreamNameTag.
            LiveToastRects.copyOver(main, target, crop);

            // Issue this frame's GPU→PBO readback into a free slot. glReadPixels
            // into a GL_PIXEL_PACK_BUFFER just enqueues; the fence after it lets
            // collectFinished() pick the result up on a later grab. With
            // GL_PIXEL_PACK_BUFFER bound, glReadPixels' last param is a byte
            // OFFSET (0), not a pointer.
            int slot = ring.issue();
            if (slot >= 0) {
                GlStateManager._glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, target.frameBufferId);
                GlStateManager._pixelStore(GL11C.GL_PACK_ALIGNMENT, 4);
                GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, pbos[slot]);
                GL11C.glReadPixels(0, 0, width, height,
                        GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, 0L);
                fences[slot] = GL32C.glFenceSync(GL32C.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            } else {
                // Every slot still in flight. Drop this copy — a
                // non-blocking skip that keeps serving the previous
                // frame. Counted in the perf stats.
                LivePerfStats.grabSkipped();
            }
        } finally {
            GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, 0);
            main.bindWrite(true);
            LivePerfStats.grab(System.nanoTime() - startNs);
        }
    }

    /**
     * Reap the finished ring slots and, for the newest one, pull the PBO
     * into a pooled CPU buffer and publish it as {@code latest}.
     * Non-blocking: an unsignalled fence is left for a later grab.
     */
    private void collectFinished() {
        // ring.collect releases the stale finished slots itself and hands
        // back only the newest finished one. -1 = none ready yet.
        int newest = ring.collect(this::finished, this::releaseFence);
        if (newest < 0) return;
        // If the pool is empty the consumer still holds the buffers —
        // leave the current handoff alone and drop this frame.
        ByteBuffer out = pool.poll();
        if (out == null) return;

        GL15C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, pbos[newest]);
        out.clear();
        // The fence confirmed this slot's copy is done, so this read
        // doesn't wait on the GPU.
        GL15C.glGetBufferSubData(GL21C.GL_PIXEL_PACK_BUFFER, 0L, out);
        out.position(0).limit(frameBytes);

        // Atomic handoff. If the previous latest still hasn't been
        // taken, recycle it back to the pool.
        ByteBuffer dropped = latest.getAndSet(out);
        if (dropped != null) {
            pool.offer(dropped);
        }
    }

    /** True once a slot's fence signalled, or the wait on it failed. */
    private boolean finished(int slot) {
        int r = GL32C.glClientWaitSync(fences[slot], GL32C.GL_SYNC_FLUSH_COMMANDS_BIT, 0L);
        return r == GL32C.GL_ALREADY_SIGNALED || r == GL32C.GL_CONDITION_SATISFIED
                || r == GL32C.GL_WAIT_FAILED;
    }

    /** Delete a slot's fence so ids don't leak; zero it for reuse. */
    private void releaseFence(int slot) {
        if (fences[slot] != 0L) {
            GL32C.glDeleteSync(fences[slot]);
        }
        fences[slot] = 0L;
    }

    /**
     * Take the most recent finished frame, or null if nothing has been
     * grabbed since the last call. The caller takes ownership and is
     * expected to hand the buffer back via {@link #recycle}.
     */
    @Nullable
    public ByteBuffer latest() {
        return latest.getAndSet(null);
    }

    /**
     * Return a buffer to the pool for reuse. Once closed, or if the
     * pool is full, the buffer is freed instead.
     */
    public void recycle(ByteBuffer buf) {
        if (buf == null) return;
        synchronized (pool) {
            if (closed || !pool.offer(buf)) {
                MemoryUtil.memFree(buf);
            }
        }
    }

    @Override
    public void close() {
        if (closed) return;
        // Release any in-flight fences before deleting the buffers
        // they target.
        ring.drain(this::releaseFence);
        GL15C.glDeleteBuffers(pbos);
        target.destroyBuffers();
        synchronized (pool) {
            closed = true;
            ByteBuffer l = latest.getAndSet(null);
            if (l != null) MemoryUtil.memFree(l);
            ByteBuffer b;
            while ((b = pool.poll()) != null) {
                MemoryUtil.memFree(b);
            }
        }
    }
}
