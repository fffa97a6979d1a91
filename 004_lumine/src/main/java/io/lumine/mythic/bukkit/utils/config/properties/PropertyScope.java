package io.lumine.mythic.bukkit.utils.config.properties;

/**
 * Names the property file a {@link PropertyType} reads, as a path below the plugin's data folder
 * without the extension (e.g. "config/config-mobs").
 */
public interface PropertyScope {

	String get();
}
