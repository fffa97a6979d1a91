package io.lumine.mythic.core.skills.mechanics;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Undoes schematic pastes: pastes made with an id (or under their schematic name) are kept, and
 * this mechanic undoes the latest one kept under the given id.
 */
@MythicMechanic(author = "Ashijin", name = "undopaste", aliases = { "undoschematic" }, description = "Undoes a schematic paste made with the given paste id")
public class UndoPasteMechanic extends SkillMechanic implements INoTargetSkill {

	// Shared by every instance and every paste. Keys are lowercase ids, and each deque is used as
	// a stack: push adds the newest, poll takes the newest back.
	private static final Map<String, Deque<EditSession>> UNDOABLE = new ConcurrentHashMap<>();

	@MythicField(name = "id", aliases = { "pasteid", "pid" }, description = "The paste id (or schematic name) to undo")
	protected PlaceholderString pasteId;
	@MythicField(name = "all", aliases = { "a" }, description = "Undoes every paste kept under the id", defValue = "false")
	protected boolean all;

	public UndoPasteMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		// "schematic" and "s" are also read, so pastes kept under their schematic name can be
		// undone.
		this.pasteId = mlc.getPlaceholderString(new String[] { "id", "pasteid", "pid", "schematic", "s" }, null);
		this.all = mlc.getBoolean(new String[] { "all", "a" }, false);
		// The mechanic is still built without an id, but every cast then returns INVALID_CONFIG.
		if (this.pasteId == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "A paste id must be given");
		}
	}

	/**
	 * Keeps a finished paste so that it can be undone under the id.
	 */
	public static void addUndoableSchematic(String id, EditSession editSession) {
		if (id == null || editSession == null) return;
		// Lowercasing makes ids match regardless of case. computeIfAbsent gives each id exactly
		// one deque, even with concurrent adds.
		UNDOABLE.computeIfAbsent(id.toLowerCase(), key -> new ConcurrentLinkedDeque<>()).push(editSession);
	}

	/**
	 * Undoes the latest paste kept under the id; false if there is none.
	 */
	public static boolean undo(String id) {
		if (id == null) return false;
		final Deque<EditSession> sessions = UNDOABLE.get(id.toLowerCase());
		// Once every paste under an id is undone, its empty deque stays in the map and poll
		// returns null.
		if (sessions == null) return false;
		final EditSession session = sessions.poll();
		if (session == null) return false;
		// The undo is written through a new edit session in the paste's world, which is closed
		// when the block ends.
		try (EditSession undoSession = WorldEdit.getInstance().newEditSession(session.getWorld())) {
			session.undo(undoSession);
		}
		return true;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		if (this.pasteId == null) return SkillResult.INVALID_CONFIG;
		final String id = this.pasteId.get(data);
		// The first undo decides the result, so an id with nothing kept fails even when all is
		// set.
		if (!undo(id)) {
			return SkillResult.CONDITION_FAILED;
		}
		if (this.all) {
			// Each successful undo removes one session, so the loop stops once the deque is empty.
			while (undo(id)) {
				// keeps undoing until nothing is left under the id
			}
		}
		return SkillResult.SUCCESS;
	}
}
