// Stand-in for Jade's IPluginConfig: the player's Jade settings (none are read here).
package snownee.jade.api.config;

/**
 * Empty here; Jade's IPluginConfig has getters for settings.
 */
public interface IPluginConfig {}
