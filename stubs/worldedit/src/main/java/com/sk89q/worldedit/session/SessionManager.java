// Stand-in for the WorldEdit API: com.sk89q.worldedit.session.SessionManager, the LocalSession of each owner.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

	private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

	/**
	 * The owner's session, or null when it has none yet.
	 */
	public LocalSession getIfPresent(SessionOwner owner) {
		return sessions.get(owner.getUniqueId());
	}

	/**
	 * The owner's session, made if it has none yet.
	 */
	public LocalSession get(SessionOwner owner) {
		return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession());
	}
}
