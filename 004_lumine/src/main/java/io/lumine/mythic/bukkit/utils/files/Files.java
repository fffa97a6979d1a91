package io.lumine.mythic.bukkit.utils.files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * File helpers for the plugin's data folders.
 */
public final class Files {

	private Files() {}

	/**
	 * All files under the folder, searched recursively, whose extension is one of the given ones
	 * (compared without case). A missing folder gives an empty list.
	 */
	public static List<File> getAll(String folder, List<String> extensions) {
		final List<File> files = new ArrayList<>();
		collect(new File(folder), extensions, files);
		return files;
	}

	private static void collect(File folder, List<String> extensions, List<File> files) {
		final File[] children = folder.listFiles();
		// listFiles gives null for a missing folder, a plain file or a read error. Each of these
		// counts as empty.
		if (children == null) return;
		for (File child : children) {
			// Sub-folders are searched whatever their name. Only files are matched by extension.
			if (child.isDirectory()) {
				collect(child, extensions, files);
			} else if (hasExtension(child, extensions)) {
				files.add(child);
			}
		}
	}

	private static boolean hasExtension(File file, List<String> extensions) {
		final String name = file.getName();
		final int dot = name.lastIndexOf('.');
		// A name without a dot has no extension. "a." has an empty extension, which matches only
		// an empty entry.
		if (dot == -1) return false;
		// Locale.ROOT keeps case folding the same whatever the system locale is.
		final String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String ext : extensions) {
			if (ext.toLowerCase(Locale.ROOT).equals(extension)) return true;
		}
		return false;
	}

	/**
	 * The file's path below the folder, its size and its modification time; equal fingerprints
	 * mean the file has not changed.
	 */
	public static FileFingerprint fingerprint(File folder, File file) {
		// Both paths are made absolute and normalized so that differently written paths give the
		// same key. Folder plugins/x and file plugins/x/mobs/a.yml give mobs/a.yml, with the
		// platform's separator.
		final String path = folder.toPath().toAbsolutePath().normalize()
				.relativize(file.toPath().toAbsolutePath().normalize()).toString();
		// For a missing file, length and lastModified both read 0, so a deleted file still gets a
		// fingerprint.
		return new FileFingerprint(path, file.length(), file.lastModified());
	}

	/**
	 * Resolves name below the folder, refusing names (such as "../x" or absolute paths) that
	 * would lead out of it.
	 */
	public static File resolveSafeChild(File folder, String name) {
		final java.nio.file.Path base = folder.toPath().toAbsolutePath().normalize();
		// normalize removes "..", so the check sees where the path really ends. An absolute name
		// replaces base entirely and then fails the check.
		final java.nio.file.Path child = base.resolve(name).normalize();
		// Path.startsWith compares whole name elements, so base /a/b accepts /a/b/c but not /a/bc.
		if (!child.startsWith(base)) {
			throw new IllegalArgumentException("Path " + name + " leads outside of " + folder);
		}
		return child.toFile();
	}

	/**
	 * Creates the file below the folder, with any missing parent folders, or empties it if it
	 * exists.
	 */
	public static File createFileOrEmptySafe(File folder, String name) throws IOException {
		final File file = resolveSafeChild(folder, name);
		final File parent = file.getParentFile();
		// exists is tested first because mkdirs returns false for a folder that is already there.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Unable to create folder " + parent);
		}
		// Writing zero bytes creates the file, or truncates it if it exists.
		java.nio.file.Files.write(file.toPath(), new byte[0]);
		return file;
	}

	public static final class FileFingerprint {
		private final String path;
		private final long length;
		private final long lastModified;

		public FileFingerprint(String path, long length, long lastModified) {
			this.path = path;
			this.length = length;
			this.lastModified = lastModified;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof FileFingerprint)) return false;
			final FileFingerprint other = (FileFingerprint) o;
			return length == other.length && lastModified == other.lastModified && path.equals(other.path);
		}

		@Override
		public int hashCode() {
			// Uses the same three fields as equals, so equal fingerprints hash alike as set
			// members or map keys.
			return Objects.hash(path, length, lastModified);
		}

		@Override
		public String toString() {
			return "FileFingerprint{" + path + ", " + length + " bytes, modified " + lastModified + "}";
		}
	}
}
