// Stand-in for FML's IConfigSpec: a mod config's shape, which the loader fills from its file.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Sets the values the config file names, by dotted path. */
    void load(Map<String, String> values);
}
