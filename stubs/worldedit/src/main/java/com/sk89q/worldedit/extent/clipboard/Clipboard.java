// Stand-in for the WorldEdit API: com.sk89q.worldedit.extent.clipboard.Clipboard, copied blocks with an origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * WorldEdit's Clipboard declares more methods.
 */
public interface Clipboard extends Extent {

	Region getRegion();

	/**
	 * The point that lands on the paste position.
	 */
	BlockVector3 getOrigin();

	void setOrigin(BlockVector3 origin);
}
