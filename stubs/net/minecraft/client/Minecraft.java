// Stand-in for Minecraft's client: its player, what the crosshair is on, the open screen, the key bindings,
// the user, the language, sounds, particles, the level and the tasks handed to the client thread.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI's size in scaled pixels. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    public LocalPlayer player;
    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** The integrated server of single-player. */
    public MinecraftServer singleplayerServer;
    public HitResult hitResult = new HitResult(HitResult.Type.MISS);
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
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

    /** Single-player pauses while a pausing screen is open. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public SoundManager getSoundManager() { return soundManager; }

    public LanguageManager getLanguageManager() { return languageManager; }

    public User getUser() { return user; }

    public void setUser(User user) { this.user = user; }

    /** Runs {@code task} on the client thread, at its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks handed over since the last tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
