package io.lumine.mythic.core.logging;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.core.skills.SkillCondition;

import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Turns skill debug output on or off through one static instance. debug runs the supplied action
 * only while that instance exists, and log writes colored INFO lines through MythicLogger.
 */
public class MythicDebug {
	private static MythicDebug debugger = null;
	
	/**
	 * Switches state and returns the new one: true when debugging has just been turned on, false
	 * when it has been turned off.
	 */
	public static boolean toggleDebugging() {
		if (debugger == null) {
			debugger = new MythicDebug();
			return true;
		} else {
			debugger = null;
			return false;
		}
	}
	
	public static void debug(SkillCondition condition, Consumer<MythicDebug> action) {
		if (debugger != null) {
			action.accept(debugger);
		}
	}
	
	/**
	 * Accepts every holder, metadata and target; a subclass can override it to narrow what gets
	 * debugged.
	 */
	protected boolean filter(Object holder, SkillMetadata skillMetadata, AbstractEntity target) {
		return true;
	}
	
	public void log(String message, Object... params) {
		// Adds a purple [DEBUG] tag and a green message, and passes params on to MythicLogger
		// unchanged.
		MythicLogger.log(Level.INFO, ConsoleColor.PURPLE + "[DEBUG] " + ConsoleColor.GREEN+message, params);
	}
	
	public void detail(String first, String second) {
	}
}
