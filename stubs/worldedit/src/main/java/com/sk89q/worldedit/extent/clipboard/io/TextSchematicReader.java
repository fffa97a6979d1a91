// Stand-in for the WorldEdit API: the reader behind BuiltInClipboardFormat, for the text format of TextSchematicWriter.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

class TextSchematicReader implements ClipboardReader {

	private final BufferedReader in;
	private int lineNumber;

	TextSchematicReader(InputStream inputStream) {
		this.in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	}

	@Override
	public Clipboard read() throws IOException {
		// Real WorldEdit's built-in formats read gzipped NBT schematics, but this stub reads only
		// the text format that TextSchematicWriter writes, so a schematic saved by real WorldEdit
		// fails this header check with an IOException.
		if (!TextSchematicWriter.HEADER.equals(nextLine())) {
			throw new IOException("Not a schematic of this format");
		}
		BlockVector3 min = point(nextLine(), "min");
		BlockVector3 max = point(nextLine(), "max");
		BlockVector3 origin = point(nextLine(), "origin");
		BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, max));
		clipboard.setOrigin(origin);
		String line;
		while ((line = in.readLine()) != null) {
			lineNumber++;
			if (line.isBlank()) {
				continue;
			}
			String[] parts = line.trim().split(" ", 4);
			if (parts.length != 4) {
				throw new IOException("Line " + lineNumber + ": expected x y z state");
			}
			try {
				BlockVector3 position = BlockVector3.at(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				clipboard.setBlock(position, BlockState.get(parts[3]));
			} catch (IllegalArgumentException ex) {
				throw new IOException("Line " + lineNumber + ": " + ex.getMessage(), ex);
			}
		}
		return clipboard;
	}

	private String nextLine() throws IOException {
		String line = in.readLine();
		lineNumber++;
		if (line == null) {
			throw new IOException("Schematic ends early at line " + lineNumber);
		}
		return line;
	}

	private BlockVector3 point(String line, String key) throws IOException {
		String[] parts = line.trim().split(" ");
		if (parts.length != 4 || !parts[0].equals(key)) {
			throw new IOException("Line " + lineNumber + ": expected " + key + " x y z");
		}
		try {
			return BlockVector3.at(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		} catch (NumberFormatException ex) {
			throw new IOException("Line " + lineNumber + ": " + ex.getMessage(), ex);
		}
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
