// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.Operation, work done in steps.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {

	/**
	 * Does the next step; returns the operation to run next, or null when done.
	 */
	Operation resume(RunContext run) throws WorldEditException;

	void cancel();
}
