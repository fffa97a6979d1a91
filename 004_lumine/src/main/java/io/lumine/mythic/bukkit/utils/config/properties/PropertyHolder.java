package io.lumine.mythic.bukkit.utils.config.properties;

/**
 * Something whose properties live in a section of their own within a property file; the section
 * is named by the property node.
 */
public interface PropertyHolder {

	/**
	 * Holders with the same node read and write the same section.
	 */
	String getPropertyNode();
}
