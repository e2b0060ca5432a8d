package games.brennan.dungeontrain;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import net.minecraft.client.main.Main;

/** The one game the tests share: started the way the launcher starts it, in a fresh game folder. */
public final class TestGame {
    private static Main game;

    private TestGame() {}

    public static synchronized Main get() {
        if (game == null) {
            try {
                game = Main.start(Files.createTempDirectory("dungeontrain-game").resolve("world"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return game;
    }
}
