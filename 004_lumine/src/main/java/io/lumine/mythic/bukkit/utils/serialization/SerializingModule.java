package io.lumine.mythic.bukkit.utils.serialization;

import com.google.gson.Gson;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A module that keeps its data as JSON files below a folder of the plugin's data folder, read and
 * written with the given Gson.
 */
public abstract class SerializingModule<T extends LuminePlugin> extends ReloadableModule<T> {

	private final String folderName;
	private final Gson gson;

	/**
	 * Loads the module once the folder and Gson are set, since load() reads files through them.
	 */
	public SerializingModule(T plugin, String folderName, Gson gson) {
		// With true, load would run inside super(), before folderName and gson are assigned, and
		// would see both as null.
		super(plugin, false);
		this.folderName = folderName;
		this.gson = gson;
		this.load(plugin);
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * The module's folder, e.g. plugins/MythicMobs/data.
	 */
	public File getBasedir() {
		return new File(getPlugin().getDataFolder(), folderName);
	}

	/**
	 * The files directly inside the given folder below the base folder; empty if it is missing.
	 */
	public List<File> getModuleFiles(String folder) {
		// listFiles returns null when the folder is missing, is not a directory or cannot be read.
		// Subfolders are filtered out, and the order is unspecified.
		final File[] files = new File(getBasedir(), folder).listFiles(File::isFile);
		// A new mutable list in both cases, so callers may change it freely.
		return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
	}

	/**
	 * Reads the file as the given type. Returns null when the file is missing or empty.
	 */
	public <D> WrappedJsonFile<D> loadFile(File file, Class<D> type) throws IOException {
		if (!file.isFile()) return null;
		try (Reader reader = java.nio.file.Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			// Gson gives null for an empty file. Malformed JSON throws an unchecked Gson
			// exception, which is not an IOException.
			final D object = gson.fromJson(reader, type);
			return object == null ? null : new WrappedJsonFile<>(this, file, object);
		}
	}
}
