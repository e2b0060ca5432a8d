// Stand-in for Minecraft's ResourceManager: reads the assets of the loaded resource packs (here, the classpath).
package net.minecraft.server.packs.resources;

import java.io.InputStream;

public interface ResourceManager {
    ResourceManager CLASSPATH = path -> ResourceManager.class.getResourceAsStream("/" + path);

    /** The resource at {@code path}, or null. */
    InputStream open(String path);
}
