package games.brennan.dungeontrain;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The one game the tests share: started the way the launcher starts it, in a fresh game folder. */
public final class TestGame {
    private static Main game;

    private TestGame() {}

    /**
     * Synchronized so tests running together start only one game. It is kept for the rest of the
     * run.
     */
    public static synchronized Main get() {
        if (game == null) {
            try {
                // A new temporary folder each run, so no earlier world is picked up.
                game = Main.start(Files.createTempDirectory("dungeontrain-game").resolve("world"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return game;
    }

    /** Starts a server on {@code world} beside the shared game, runs {@code play}, and stops it again. */
    public static void onWorld(Path world, Consumer<MinecraftServer> play) {
        get();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        try {
            play.accept(server);
        } finally {
            server.stop();
            // In finally, so the shared game's server is current again even when play throws.
            ServerLifecycleHooks.setCurrentServer(get().server());
        }
    }
}
