// Stand-in for Dungeon Backup's Located: where one data file is written, and the older places it may still be read from.
package games.brennan.dungeonbackup.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Located {
    private final Path preferred;
    private final List<Path> legacy;

    private Located(Path preferred, List<Path> legacy) {
        this.preferred = preferred;
        this.legacy = legacy;
    }

    /** A file that lives at {@code preferred}, and may still sit at one of the {@code legacy} places. */
    public static Located of(Path preferred, Path... legacy) {
        return new Located(preferred, List.of(legacy));
    }

    /** Where the file is written. */
    public Path preferred() { return preferred; }

    /** Where the file is read: the preferred place once it exists there, else the first legacy place that has it. */
    public Path read() {
        if (Files.exists(preferred)) return preferred;
        return legacy.stream().filter(Files::exists).findFirst().orElse(preferred);
    }

    /** Every place the file may be, preferred first. */
    public List<Path> all() {
        List<Path> out = new ArrayList<>(List.of(preferred));
        out.addAll(legacy);
        return out;
    }
}
