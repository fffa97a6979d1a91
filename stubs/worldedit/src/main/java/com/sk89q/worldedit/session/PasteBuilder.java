// Stand-in for the WorldEdit API: com.sk89q.worldedit.session.PasteBuilder, builds the operation that pastes a clipboard.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.mask.ExistingBlockMask;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.Transform;

public class PasteBuilder {

	private final Clipboard clipboard;
	private final Transform transform;
	private final Extent targetExtent;
	private BlockVector3 to = BlockVector3.ZERO;
	private boolean ignoreAirBlocks;

	PasteBuilder(ClipboardHolder holder, Extent targetExtent) {
		this.clipboard = holder.getClipboard();
		this.transform = holder.getTransform();
		this.targetExtent = targetExtent;
	}

	/**
	 * Where the clipboard's origin lands.
	 */
	public PasteBuilder to(BlockVector3 to) {
		this.to = to;
		return this;
	}

	public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
		this.ignoreAirBlocks = ignoreAirBlocks;
		return this;
	}

	/**
	 * Block states are pasted as stored; the transform moves positions only.
	 */
	public Operation build() {
		// WorldEdit reads the clipboard through a BlockTransformExtent, so pasted states turn with
		// the transform; here they do not.
		ForwardExtentCopy copy = new ForwardExtentCopy(clipboard, clipboard.getRegion(), clipboard.getOrigin(), targetExtent, to);
		copy.setTransform(transform);
		if (ignoreAirBlocks) {
			copy.setSourceMask(new ExistingBlockMask(clipboard));
		}
		return copy;
	}
}
