/*
 * Declares typed reads of configuration values by path; overloads taking def accept a fallback,
 * and placeholder colors take a string default.
 */
package io.lumine.mythic.core.config;

import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderColorImpl;

public interface GenericConfig {
	boolean getBoolean(String path);

	boolean getBoolean(String path, boolean def);

	String getString(String path);

	String getString(String path, String def);

	int getInteger(String path);

	int getInteger(String path, int def);

	PlaceholderColorImpl getPlaceholderColor(String path, String def);
}
