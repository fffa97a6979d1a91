// Stand-in for the WorldEdit API: com.sk89q.worldedit.function.operation.RunContext, passed to each step of an operation.
package com.sk89q.worldedit.function.operation;

public class RunContext {

	public boolean shouldContinue() {
		return true;
	}
}
