// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat, a schematic file format.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface ClipboardFormat {

	String getName();

	/**
	 * Whether the file's content is in this format.
	 */
	boolean isFormat(File file);

	Set<String> getFileExtensions();

	ClipboardReader getReader(InputStream inputStream) throws IOException;

	ClipboardWriter getWriter(OutputStream outputStream) throws IOException;
}
