// Stand-in for the WorldEdit API: com.sk89q.worldedit.WorldEditException, the base of WorldEdit's checked errors.
package com.sk89q.worldedit;

public abstract class WorldEditException extends Exception {

	protected WorldEditException() {
	}

	protected WorldEditException(String message) {
		super(message);
	}

	protected WorldEditException(String message, Throwable cause) {
		super(message, cause);
	}
}
