package games.brennan.dungeontrain.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mod's version, as its {@code neoforge.mods.toml} declares it. */
public final class VersionInfo {

    /** The running mod version; {@code "unknown"} when the descriptor can't be read. */
    public static final String VERSION = read();

    private VersionInfo() {}

    private static String read() {
        try (InputStream in = VersionInfo.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in == null) return "unknown";
            Matcher m = Pattern.compile("(?m)^version\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "unknown";
        } catch (IOException e) {
            return "unknown";
        }
    }
}
