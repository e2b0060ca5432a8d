// Stand-in for Minecraft's client: its player and level, what the crosshair is on, the open screen, the key bindings,
// the window with its main framebuffer, and the tasks queued for the client thread.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public HitResult hitResult = new HitResult(HitResult.Type.MISS);
    public Object screen;
    public final Options options = new Options();
    public static final boolean ON_OSX = false;
    public Level level;
    public final Font font = new Font();
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, false);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DeltaTracker timer = new DeltaTracker();
    private final net.minecraft.client.renderer.texture.TextureManager textures = new net.minecraft.client.renderer.texture.TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public int fps = 60;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainTarget; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public DeltaTracker getTimer() { return timer; }

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() { return textures; }

    public int getFps() { return fps; }

    public User getUser() { return new User(player == null ? "Player" : player.getScoreboardName()); }

    /** Queues a task for the client thread, which runs them at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
