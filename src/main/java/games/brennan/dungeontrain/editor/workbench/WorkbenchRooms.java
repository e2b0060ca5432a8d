package games.brennan.dungeontrain.editor.workbench;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** Rooms staged on the editor's workbench, each under a staged id. */
public final class WorkbenchRooms {
    private static final Map<String, String> STAGED = new ConcurrentHashMap<>();

    private WorkbenchRooms() {}

    /** The staged id of a room, or null when it isn't on the workbench. */
    @Nullable
    public static String stagedIdOf(String room) {
        return STAGED.get(room);
    }
}
