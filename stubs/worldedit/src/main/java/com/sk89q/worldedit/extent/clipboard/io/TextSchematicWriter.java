// Stand-in for the WorldEdit API: the writer behind BuiltInClipboardFormat. It writes the stand-in's own text format:
//   WorldEditStandIn-Schematic 1
//   min <x> <y> <z>
//   max <x> <y> <z>
//   origin <x> <y> <z>
//   <x> <y> <z> <block state>      one line per block that is not air, in clipboard coordinates
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

class TextSchematicWriter implements ClipboardWriter {

	static final String HEADER = "WorldEditStandIn-Schematic 1";

	private final Writer out;

	TextSchematicWriter(OutputStream outputStream) {
		this.out = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
	}

	@Override
	public void write(Clipboard clipboard) throws IOException {
		BlockVector3 min = clipboard.getRegion().getMinimumPoint();
		BlockVector3 max = clipboard.getRegion().getMaximumPoint();
		out.write(HEADER + "\n");
		out.write("min " + coords(min) + "\n");
		out.write("max " + coords(max) + "\n");
		out.write("origin " + coords(clipboard.getOrigin()) + "\n");
		for (BlockVector3 position : clipboard.getRegion()) {
			BaseBlock block = clipboard.getFullBlock(position);
			if (block.getBlockType() != BlockTypes.AIR) {
				out.write(coords(position) + " " + block.getAsString() + "\n");
			}
		}
		out.flush();
	}

	private static String coords(BlockVector3 v) {
		return v.getX() + " " + v.getY() + " " + v.getZ();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
