package io.lumine.mythic.bukkit.utils.serialization;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * An object together with the JSON file it is saved to.
 */
public class WrappedJsonFile<T> {

	private final SerializingModule<?> module;
	private final File file;
	private final T object;

	public WrappedJsonFile(SerializingModule<?> module, File file, T object) {
		this.module = module;
		this.file = file;
		this.object = object;
	}

	public T get() {
		return object;
	}

	/**
	 * Writes the object to the file, creating missing folders. A failure is printed, not thrown.
	 */
	public void save() {
		try {
			final File parent = file.getParentFile();
			// A failed mkdirs becomes an IOException, so it is printed in the same way as a write
			// failure.
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Unable to create folder " + parent);
			}
			// Opening the writer replaces any existing content of the file.
			try (Writer writer = java.nio.file.Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				module.getGson().toJson(object, writer);
			}
		} catch (IOException | RuntimeException ex) {
			ex.printStackTrace();
		}
	}
}
