/*
 * Describes a content pack on disk: its folder and metadata strings, lookups for sub-folders,
 * files and config files by type, an item counter, and menu icons whose click handler receives a
 * value and a Player.
 */
package io.lumine.mythic.api.packs;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.menu.Icon;

import java.io.File;
import java.util.function.BiConsumer;

import org.bukkit.entity.Player;

public interface Pack extends PropertyHolder {

	File getFolder();

	String getKey();

	String getName();

	String getAuthor();

	String getUrl();

	String getVersion();

	File getSchematicDirectory();

	/**
	 * Shorthand for getPackFolder(folder, false), so the one-argument form never asks for the
	 * folder to be created.
	 */
	default File getPackFolder(String folder) { return getPackFolder(folder, false); }

	File getPackFolder(String folder, boolean create);

	java.util.Collection<File> getPackFolders(String folder, boolean create);

	java.util.Collection<File> getConfigFiles(io.lumine.mythic.core.constants.ConfigFileType type);

	void addItem();

	Integer getItemCount();

	File getPackFile(String file);

	<T> Icon<T> createMenuIcon(BiConsumer<T, Player> onClick);

}
