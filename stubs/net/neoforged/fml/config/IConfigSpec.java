// Stand-in for FML's IConfigSpec: a mod config's shape, which the loader fills from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the values that the config file names, and saves each value changed later there. */
    void load(Path file);
}
