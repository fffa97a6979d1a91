package io.lumine.mythic.bukkit.utils.locale;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.io.File;
import java.text.MessageFormat;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages for one language, read from {@code <data folder>/<folder>/<name>_<language>.yml},
 * e.g. config/lang/mythicmobs_en-us.yml. When the file is missing it is copied from the plugin jar
 * if the jar has it. Messages may take MessageFormat arguments ("{0}").
 */
public class Language {

	protected final LuminePlugin plugin;
	protected final String folder;
	protected final String name;
	protected String language = "en-us";
	protected YamlConfiguration messages = new YamlConfiguration();

	public Language(LuminePlugin plugin, String folder, String name) {
		this.plugin = plugin;
		this.folder = folder;
		this.name = name;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * (Re)reads the file for the current language. A missing file leaves no messages, so every
	 * lookup gives its default.
	 */
	public void loadLanguageFile() {
		// Folder "config/lang", name "mythicmobs" and language "en-us" give
		// config/lang/mythicmobs_en-us.yml. The same path names the resource in the jar.
		final String path = folder + "/" + name + "_" + language + ".yml";
		final File file = new File(plugin.getDataFolder(), path);
		// The jar is checked first because saveResource throws for a path the jar lacks.
		if (!file.exists() && plugin.getResource(path) != null) {
			plugin.saveResource(path, false);
		}
		// A fresh empty config also drops the messages of the language loaded before.
		this.messages = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
	}

	/**
	 * The message at path, or def when it is not set, with the arguments filled in.
	 */
	public String getString(String path, String def, Object... args) {
		final String message = messages.getString(path, def);
		// Without arguments the message is returned untouched, so its quotes and braces are not
		// run through MessageFormat.
		if (message == null || args == null || args.length == 0) return message;
		try {
			return MessageFormat.format(message, args);
		} catch (IllegalArgumentException ex) {
			return message;
		}
	}
}
