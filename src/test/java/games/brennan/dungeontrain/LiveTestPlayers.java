package games.brennan.dungeontrain;

import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.event.LiveModeration;
import games.brennan.dungeontrain.moderation.LiveWordList;
import games.brennan.dungeontrain.moderation.TextCensor;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;
import relay.ModerationDesk;

/** For the live-moderation tests: fresh players with a record at the relay, and waiting out relay round trips. */
public final class LiveTestPlayers {
    private LiveTestPlayers() {}

    public static ModerationDesk desk() {
        return TestGame.get().relay().moderation();
    }

    /** Ticks the game until {@code condition} holds (relay answers arrive on another thread). */
    public static void until(BooleanSupplier condition) {
        // A 30-second wall-clock limit. Each pass runs one game tick and then sleeps 5 ms so
        // answers from the relay's thread can land.
        long end = System.currentTimeMillis() + 30_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            TestGame.get().tick(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A new player who already has {@code strikes} strikes for "oh heck" at the relay, logged in with
     * their verdict fetched, and the relay's word list in force.
     */
    public static ServerPlayer join(String name, int strikes) {
        UUID id = UUID.randomUUID();
        // Strikes are recorded before login, so the verdict fetched below already sees them.
        // Reasons are numbered "oh heck 1", "oh heck 2", and so on.
        for (int i = 0; i < strikes; i++) desk().strike(id, name, "chat_server", List.of("heck"), "oh heck " + (i + 1));
        ServerPlayer p = TestGame.get().server().login(new GameProfile(id, name));
        AtomicBoolean fetched = new AtomicBoolean();
        // Waits for the verdict callback first, then for the word list.
        LiveModeration.refresh(p, x -> fetched.set(true));
        until(fetched::get);
        awaitWordList();
        return p;
    }

    /** Waits for the relay's word list, fetched at server start, to be in force. */
    public static void awaitWordList() {
        // The list counts as in force once the censor changes "heck".
        until(() -> TextCensor.censor("heck", LiveWordList.effective()).changed());
    }

    /** The chat lines {@code p} got, as text. */
    public static List<String> lines(ServerPlayer p) {
        return p.receivedMessages().stream().map(c -> c.getString()).toList();
    }
}
