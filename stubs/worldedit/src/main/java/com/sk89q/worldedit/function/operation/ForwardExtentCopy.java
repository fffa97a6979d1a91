// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.ForwardExtentCopy, copies a region between extents.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.regions.Region;

public class ForwardExtentCopy implements Operation {

	private final Extent source;
	private final Region region;
	private final BlockVector3 from;
	private final Extent destination;
	private final BlockVector3 to;
	private Transform transform = new AffineTransform();
	private Mask sourceMask;
	// Kept for the callers; the stand-in's extents hold blocks only, so no entities are copied.
	private boolean copyingEntities = true;
	private boolean cancelled;

	/**
	 * Copies so that the region's minimum point lands on to.
	 */
	public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
		this(source, region, region.getMinimumPoint(), destination, to);
	}

	/**
	 * Copies so that from lands on to; the transform turns the blocks about from.
	 */
	public ForwardExtentCopy(Extent source, Region region, BlockVector3 from, Extent destination, BlockVector3 to) {
		this.source = source;
		this.region = region;
		this.from = from;
		this.destination = destination;
		this.to = to;
	}

	public void setTransform(Transform transform) {
		this.transform = transform;
	}

	public void setSourceMask(Mask sourceMask) {
		this.sourceMask = sourceMask;
	}

	public void setCopyingEntities(boolean copyingEntities) {
		this.copyingEntities = copyingEntities;
	}

	@Override
	public Operation resume(RunContext run) throws WorldEditException {
		for (BlockVector3 position : region) {
			if (cancelled) {
				break;
			}
			if (sourceMask != null && !sourceMask.test(position)) {
				continue;
			}
			BlockVector3 offset = position.subtract(from);
			if (!transform.isIdentity()) {
				offset = transform.apply(offset.toVector3()).round().toBlockPoint();
			}
			// The state is set unturned, unlike WorldEdit's copy, which also turns block states by
			// the transform.
			destination.setBlock(to.add(offset), source.getFullBlock(position));
		}
		return null;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}
}
