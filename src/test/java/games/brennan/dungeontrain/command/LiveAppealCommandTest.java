/*
 * Checks the /liveappeal command against the relay's moderation desk: listing a record with
 * clickable lines, sending an appeal and its two replies, refusing a second waiting appeal, and
 * refusing bad line numbers, the console and players with no penalty. Replies from the relay
 * arrive later, so tests wait with until before reading lines.
 */
package games.brennan.dungeontrain.command;

import static games.brennan.dungeontrain.LiveTestPlayers.desk;
import static games.brennan.dungeontrain.LiveTestPlayers.join;
import static games.brennan.dungeontrain.LiveTestPlayers.lines;
import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.event.LiveModeration;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import relay.ModerationDesk;

class LiveAppealCommandTest {
    private static final MinecraftServer SERVER = TestGame.get().server();

    private static void run(ServerPlayer p, String command) {
        // Runs the command as the player, so replies land in that player's received messages.
        SERVER.getCommands().performPrefixedCommand(SERVER.createCommandSourceStack(p), command);
    }

    /** The click event of the first part of {@code c} (or its parts) that has one. */
    private static ClickEvent firstClick(Component c) {
        // Searches depth first, checking a component before its siblings in order, and returns
        // null when no part has a click.
        if (c.getStyle().getClickEvent() != null) return c.getStyle().getClickEvent();
        for (Component s : c.getSiblings()) {
            ClickEvent e = firstClick(s);
            if (e != null) return e;
        }
        return null;
    }

    @Test
    void recordIsListedAndAppealsReachTheRelay() {
        // join with 3 gives the player a three-line record, listed below with its words masked.
        ServerPlayer p = join("Ada", 3);
        run(p, "/liveappeal");
        assertEquals("Your moderation record; pick a line to appeal:\n1. oh **** 1 [appeal]\n2. oh **** 2 [appeal]"
                + "\n3. oh **** 3 [appeal]", lines(p).get(0));
        ClickEvent link = firstClick(p.receivedMessages().get(0));
        assertEquals(ClickEvent.Action.RUN_COMMAND, link.getAction());
        assertEquals("/liveappeal 1", link.getValue());

        // Clears earlier messages so lines(p) counts only this command's replies.
        p.receivedMessages().clear();
        run(p, "/liveappeal 2 sorry");
        // The second reply comes from the relay, so the test waits until both lines are there.
        until(() -> lines(p).size() == 2);
        assertEquals(List.of("Appeal sent.", "Your appeal was received; a moderator will look at it."), lines(p));
        long second = LiveModeration.evidenceFor(p.getUUID()).get(1).id();
        assertEquals(List.of(new ModerationDesk.Appeal(second, "sorry", true)), desk().appeals(p.getUUID()));

        p.receivedMessages().clear();
        // Without a line number, the appeal is refused while one is already waiting, and the desk
        // still holds one appeal.
        run(p, "/liveappeal sorry");
        until(() -> lines(p).size() == 2);
        assertEquals(List.of("Appeal sent.", "You already have an appeal waiting."), lines(p));
        assertEquals(1, desk().appeals(p.getUUID()).size());
        SERVER.logout(p);
    }

    @Test
    void badLinesConsoleAndUnpenalisedPlayersAreRefused() {
        ServerPlayer p = join("Bea", 3);
        run(p, "/liveappeal 9 please");
        assertEquals(List.of("There is no such line; your record has 3."), lines(p));

        List<Component> console = new ArrayList<>();
        // A source with no entity, permission 4, collecting its replies in the console list.
        SERVER.getCommands().performPrefixedCommand(new CommandSourceStack(SERVER, null, 4, console::add), "/liveappeal");
        assertEquals("Only a player can appeal.", console.get(0).getString());

        // join with 0 makes a player with an empty record.
        ServerPlayer clean = join("Cy", 0);
        run(clean, "/liveappeal sorry");
        until(() -> !lines(clean).isEmpty());
        assertEquals(List.of("You have no mute or ban to appeal."), lines(clean));
        // No refused request may reach the desk for either player.
        assertTrue(desk().appeals(p.getUUID()).isEmpty() && desk().appeals(clean.getUUID()).isEmpty());
        SERVER.logout(p);
        SERVER.logout(clean);
    }
}
