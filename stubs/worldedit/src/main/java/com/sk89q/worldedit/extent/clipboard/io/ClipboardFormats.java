// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats, finds the format of a file.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.util.Locale;

public final class ClipboardFormats {

	private ClipboardFormats() {
	}

	/**
	 * The format of an existing file by its content; for a file with no content yet, the format
	 * named by its extension. Null when neither matches.
	 */
	public static ClipboardFormat findByFile(File file) {
		boolean hasContent = file.isFile() && file.length() > 0;
		String name = file.getName().toLowerCase(Locale.ROOT);
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot + 1);
		for (BuiltInClipboardFormat format : BuiltInClipboardFormat.values()) {
			// WorldEdit checks content only; the extension fallback is the stub's.
			if (hasContent ? format.isFormat(file) : format.getFileExtensions().contains(extension)) {
				return format;
			}
		}
		return null;
	}
}
