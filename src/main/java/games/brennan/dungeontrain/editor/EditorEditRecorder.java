/*
 * Holds one pending edit label per player, keyed by UUID in a concurrent map, and logs each note
 * at debug level.
 */
package games.brennan.dungeontrain.editor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/** Notes each player's latest pending editor edit, for the edit history. */
public final class EditorEditRecorder {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<UUID, String> PENDING = new ConcurrentHashMap<>();

    private EditorEditRecorder() {}

    /**
     * A later call for the same player overwrites the earlier label.
     */
    public static void notePendingSidecar(ServerPlayer player, String label) {
        PENDING.put(player.getUUID(), label);
        LOGGER.debug("[DungeonTrain] {} edit pending: {}", player.getScoreboardName(), label);
    }
}
