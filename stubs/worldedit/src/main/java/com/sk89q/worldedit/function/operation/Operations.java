// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.Operations, runs operations to the end.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public final class Operations {

	private Operations() {
	}

	public static void complete(Operation operation) throws WorldEditException {
		while (operation != null) {
			operation = operation.resume(new RunContext());
		}
	}
}
