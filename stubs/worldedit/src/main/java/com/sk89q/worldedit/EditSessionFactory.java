// Stand-in for the WorldEdit API: com.sk89q.worldedit.EditSessionFactory, makes edit sessions with a block limit.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public class EditSessionFactory {

	EditSessionFactory() {
	}

	/**
	 * @param maxBlocks the most blocks the session may change, -1 for no limit
	 */
	public EditSession getEditSession(World world, int maxBlocks) {
		return new EditSession(world, maxBlocks);
	}
}
