package io.lumine.mythic.bukkit.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

/**
 * Folder helpers.
 */
public final class Folders {

	private Folders() {}

	/**
	 * Moves everything inside the source folder into the target folder, merging into folders that
	 * already exist there and replacing files of the same name.
	 */
	public static void moveDirectoryContents(File source, File target) throws IOException {
		final File[] children = source.listFiles();
		// A missing or unreadable source does nothing and does not create the target.
		if (children == null) return;
		if (!target.exists() && !target.mkdirs()) {
			throw new IOException("Unable to create folder " + target);
		}
		for (File child : children) {
			final File destination = new File(target, child.getName());
			// Only a folder meeting a folder is merged. A folder meeting a file, or a file meeting
			// a folder, goes to Files.move, which cannot replace a non-empty folder.
			if (child.isDirectory() && destination.isDirectory()) {
				moveDirectoryContents(child, destination);
				// The source folder is emptied by the merge, so it can now be removed.
				deleteDirectory(child);
			} else {
				java.nio.file.Files.move(child.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static void deleteDirectory(File folder) throws IOException {
		final File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					java.nio.file.Files.delete(child.toPath());
				}
			}
		}
		// A folder that is already gone is not an error. Child files, in contrast, must delete or
		// this throws.
		java.nio.file.Files.deleteIfExists(folder.toPath());
	}
}
