package io.lumine.mythic.core.volatilecode.v26_3.ai.pathfinding;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.pathfinder.Path;

/**
 * One scheduled async path search
 */
final class PendingPath {

	/** Placeholder path the pending search is looked up by */
	final Path stub;
	final CompletableFuture<Path> future = new CompletableFuture<>();
	/** Meaningful once {@link #done} */
	volatile Path result;
	volatile boolean done;
	/**
	 * Flags written by worker threads and read on the main thread, hence volatile.
	 */
	volatile boolean evicted;
	volatile boolean awaited;
	/** Ticks spent waiting for {@link #done} */
	int waited;

	PendingPath(final Path stub) {
		this.stub = stub;
	}
}
