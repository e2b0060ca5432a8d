// Stand-in for Minecraft's client: its player and client level, what the crosshair is on, the open screen, the key
// bindings, the user, the language, sounds, particles, the HUD, the camera, the window with its main framebuffer, and
// the tasks handed to the client thread.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public final class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI's size in scaled pixels. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    public LocalPlayer player;
    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public HitResult hitResult = new HitResult(HitResult.Type.MISS);
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    /** The font that shows characters a server might use to fool the player (here, the same font). */
    public final Font fontFilterFishy = font;
    public static final boolean ON_OSX = false;
    private final Window window = new Window(854, 480, 2);
    private final net.minecraft.client.gui.components.toasts.ToastComponent toasts = new net.minecraft.client.gui.components.toasts.ToastComponent();
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, false);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DeltaTracker timer = new DeltaTracker();
    private final net.minecraft.client.renderer.texture.TextureManager textures = new net.minecraft.client.renderer.texture.TextureManager();
    public int fps = 60;
    private Thread thread;
    private final SoundManager soundManager = new SoundManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private User user;
    /** Told of each screen that opens (the launcher prints it). */
    public Consumer<Screen> screenListener = s -> {};

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    /** Opens {@code screen} at the GUI's size, or closes the open one with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            screenListener.accept(screen);
        }
    }

    /** The client joins {@code level} as {@code player}, on this thread, which becomes the client thread. */
    public void login(LocalPlayer player, ClientLevel level) {
        this.player = player;
        this.level = level;
        this.thread = Thread.currentThread();
    }

    public Window getWindow() { return window; }

    public net.minecraft.client.gui.components.toasts.ToastComponent getToasts() { return toasts; }

    public RenderTarget getMainRenderTarget() { return mainTarget; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public DeltaTracker getTimer() { return timer; }

    public net.minecraft.client.renderer.texture.TextureManager getTextureManager() { return textures; }

    public int getFps() { return fps; }

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    /** The single-player world's server, once the player is in it. */
    public IntegratedServer getSingleplayerServer() {
        return player == null ? null : (IntegratedServer) player.connection.server();
    }

    /** Single-player pauses while a pausing screen (or the pause menu) is open. */
    public boolean isPaused() {
        IntegratedServer server = getSingleplayerServer();
        return screen != null && screen.isPauseScreen() || server != null && server.paused;
    }

    public ResourceManager getResourceManager() { return ResourceManager.CLASSPATH; }

    public SoundManager getSoundManager() { return soundManager; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public User getUser() { return user; }

    public void setUser(User user) { this.user = user; }

    /** Runs {@code task} on the client thread, at its next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks handed over since the last tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
