// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat. The stand-in's
// schematic format is its own plain text (see TextSchematicWriter), not the NBT of real schematic files.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

public enum BuiltInClipboardFormat implements ClipboardFormat {

	SPONGE_SCHEMATIC("sponge", "schem");

	private final String name;
	private final String extension;

	BuiltInClipboardFormat(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isFormat(File file) {
		if (!file.isFile()) {
			return false;
		}
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			// Real WorldEdit recognises a Sponge schematic by its gzip-compressed NBT; this stub
			// accepts a file only when its first line equals TextSchematicWriter.HEADER.
			return TextSchematicWriter.HEADER.equals(reader.readLine());
		} catch (IOException | RuntimeException ex) {
			return false;
		}
	}

	@Override
	public Set<String> getFileExtensions() {
		return Set.of(extension);
	}

	@Override
	public ClipboardReader getReader(InputStream inputStream) {
		return new TextSchematicReader(inputStream);
	}

	@Override
	public ClipboardWriter getWriter(OutputStream outputStream) {
		return new TextSchematicWriter(outputStream);
	}
}
