// Stand-in for the WorldEdit API: com.sk89q.worldedit.WorldEdit, the entry point to sessions and edits.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

public final class WorldEdit {

	private static final WorldEdit INSTANCE = new WorldEdit();

	private final SessionManager sessionManager = new SessionManager();
	private final EditSessionFactory editSessionFactory = new EditSessionFactory();

	private WorldEdit() {
	}

	public static WorldEdit getInstance() {
		return INSTANCE;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public EditSessionFactory getEditSessionFactory() {
		return editSessionFactory;
	}

	/**
	 * A session with no block limit.
	 */
	public EditSession newEditSession(World world) {
		return editSessionFactory.getEditSession(world, -1);
	}
}
