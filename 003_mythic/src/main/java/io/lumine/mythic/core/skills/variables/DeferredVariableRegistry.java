package io.lumine.mythic.core.skills.variables;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * Snapshot read/write variable registry. Reads and existence checks are
 * pinned to the live registry as it looked when this registry was created
 * (a frozen snapshot plus writes journaled since then); writes go through
 * to the live registry and are also journaled in a {@link WriteLog}, each
 * key resolved last-write-wins by sequence number. After {@link #release()}
 * writes are no longer journaled and reads go straight to the live registry.
 */
public class DeferredVariableRegistry extends VariableRegistry {

	private final VariableRegistry live;
	private final WriteLog log;
	private final long dispatchedAt;
	private final Map<String, Variable> snapshot;
	private volatile boolean released = false;

	/**
	 * Shares the live entry table, and takes the current log sequence before the snapshot so that
	 * only writes after this point override it.
	 */
	private DeferredVariableRegistry(VariableRegistry live) {
		this.live = live;
		this.entries = live.entries;
		this.log = live.deferredWrites();
		this.dispatchedAt = log.current();
		this.snapshot = live.asMap();
	}

	/**
	 * Creates a deferred registry over the given live registry.
	 * @param live The registry to snapshot reads from and write through to.
	 * @return The deferred registry.
	 */
	public static DeferredVariableRegistry of(VariableRegistry live) {
		return new DeferredVariableRegistry(live);
	}

	/**
	 * Stops journaling writes. Reads then go straight to the live registry.
	 */
	public void release() {
		this.released = true;
	}

	@Override
	WriteLog deferredWrites() {
		return this.log;
	}

	@Override
	public void put(String key, Variable value) {
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(value);

		this.live.put(key, value);

		// Once released, writes still reach the live registry but are no longer journaled.
		if (!this.released) {
			this.log.record(key, value);
		}
	}

	@Override
	public void remove(String key) {
		Preconditions.checkNotNull(key);

		this.live.remove(key);

		if (!this.released) {
			// A removal is journaled as a null value, which hides the snapshot entry until a later
			// write.
			this.log.record(key, null);
		}
	}

	@Override
	public boolean has(String key) {
		return this.get(key) != null;
	}

	@Override
	public Variable get(String key) {
		Preconditions.checkNotNull(key);

		if (this.released) {
			return this.live.get(key);
		}

		// A journaled write newer than creation wins over the snapshot, including a null from a
		// removal; expired variables read as absent.
		WriteLog.Write written = this.log.since(key, this.dispatchedAt);
		Variable var = written != null ? written.value() : this.snapshot.get(key);
		if (var != null && !var.shouldExpire()) {
			return var;
		}

		return null;
	}

	@Override
	public Variable getOrDefault(String key, Variable def) {
		Variable var = this.get(key);
		return var == null ? def : var;
	}

	@Override
	public ImmutableMap<String, Variable> asMap() {
		if (this.released) {
			return this.live.asMap();
		}

		// Journaled removals drop keys from the snapshot copy, and journaled writes replace or add
		// them.
		HashMap<String, Variable> merged = new HashMap<>(this.snapshot);
		this.log.forEachSince(this.dispatchedAt, (key, value) -> {
			if (value == null) {
				merged.remove(key);
			} else {
				merged.put(key, value);
			}
		});
		return ImmutableMap.copyOf(merged);
	}

	@Override
	public VariableRegistry clone() throws CloneNotSupportedException {
		// The clone is a plain registry holding copies of the merged view, detached from both the
		// log and the live registry.
		VariableRegistry clone = new VariableRegistry();
		for (Map.Entry<String, Variable> entry : this.asMap().entrySet()) {
			clone.entries.put(entry.getKey(), entry.getValue().clone());
		}
		return clone;
	}

	static final class WriteLog {

		record Write(long sequence, Variable value) { }

		private final AtomicLong sequence = new AtomicLong();
		private final ConcurrentHashMap<String, Write> latest = new ConcurrentHashMap<>();

		long current() {
			return this.sequence.get();
	    }

		/** Journals a write with the next sequence. The write with the higher sequence wins. */
		void record(String key, Variable value) {
			// Sequences rise strictly, so the merge keeps the newest write per key even when
			// records race.
			Write write = new Write(this.sequence.incrementAndGet(), value);
			this.latest.merge(key, write, (old, now) -> now.sequence() > old.sequence() ? now : old);
		}

		/** The latest journaled write to key after the given sequence, or null if none. */
		Write since(String key, long asOf) {
			Write write = this.latest.get(key);
			// Only writes strictly after asOf count; a write at the creation sequence itself
			// belongs to the snapshot.
			return write != null && write.sequence() > asOf ? write : null;
		}

		void forEachSince(long asOf, BiConsumer<String, Variable> action) {
			this.latest.forEach((key, write) -> {
				if (write.sequence() > asOf) {
					action.accept(key, write.value());
				}
			});
		}

	}

}
