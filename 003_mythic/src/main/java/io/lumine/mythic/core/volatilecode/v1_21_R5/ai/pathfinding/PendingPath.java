package io.lumine.mythic.core.volatilecode.v1_21_R5.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.PathEntity;

/** An in-flight background search: the stub handed to callers until the result swaps in. */
final class PendingPath {

	final PathEntity stub;
	final CompletableFuture<PathEntity> future = new CompletableFuture<>();
	/**
	 * Volatile fields are written by the worker and read on the tick thread.
	 */
	volatile PathEntity result;
	volatile boolean done;
	volatile boolean evicted;
	volatile boolean awaited;
	/**
	 * Tick-thread only; counts ticks spent waiting on this job.
	 */
	int waited;

	PendingPath(PathEntity stub) {
		this.stub = stub;
	}

}
