package games.brennan.dungeontrain.client;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.net.relay.RelayOutbox;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/** Ships the client log to the relay with a bug report. */
public final class BugLogReporter {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The survey entry of a bug report. */
    public static final String BUG_REPORT = "bug_report";
    /** A bug report scored at or below this (of 5) is bad enough to ship the log on its own. */
    public static final int SHIP_AT_MOST = 2;
    /** The log's tail that is sent, in bytes. */
    static final int MAX_LOG = 64 * 1024;

    private BugLogReporter() {}

    /** Ships the log when {@code entry} is a bug report scored {@link #SHIP_AT_MOST} or lower; true when it did. */
    public static boolean maybeReport(String entry, int score) {
        if (!BUG_REPORT.equals(entry) || score > SHIP_AT_MOST) return false;
        ship(entry + " " + score);
        return true;
    }

    /** Queues the tail of {@code logs/latest.log} for the relay, with the player's name and why it is sent. */
    public static void ship(String reason) {
        Path file = FMLPaths.GAMEDIR.get().resolve("logs/latest.log");
        String log = "";
        try {
            if (Files.isRegularFile(file)) {
                byte[] bytes = Files.readAllBytes(file);
                int from = Math.max(0, bytes.length - MAX_LOG);
                log = new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LOGGER.warn("[DungeonTrain] Could not read the client log: {}", e.toString());
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", Minecraft.getInstance().getUser().getName());
        body.addProperty("reason", reason);
        body.addProperty("log", log);
        RelayOutbox.get().enqueue("/bugreport/log", body.toString());
    }
}
