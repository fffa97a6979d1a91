/*
 * Every level method funnels into log, which formats the message and sends it to the server
 * logger, or to a logger named Mythic when Bukkit has none. error and severe both log at SEVERE.
 */
package io.lumine.mythic.bukkit.utils.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

/**
 * Static logging helpers. Messages take MessageFormat arguments ("{0}"); a message using bare "{}"
 * markers has them filled in order instead.
 */
public final class Log {

	private Log() {}

	public static void info(String message, Object... args) {
		log(Level.INFO, message, args);
	}

	public static void warn(String message, Object... args) {
		log(Level.WARNING, message, args);
	}

	public static void error(String message, Object... args) {
		log(Level.SEVERE, message, args);
	}

	public static void severe(String message, Object... args) {
		log(Level.SEVERE, message, args);
	}

	private static void log(Level level, String message, Object... args) {
		logger().log(level, format(message, args));
	}

	private static Logger logger() {
		final Logger logger = Bukkit.getLogger();
		return logger != null ? logger : Logger.getLogger("Mythic");
	}

	static String format(String message, Object... args) {
		if (message == null) return "null";
		if (args == null || args.length == 0) return message;

		if (message.contains("{}")) {
			final StringBuilder builder = new StringBuilder();
			int from = 0;
			int arg = 0;
			int at;
			// Markers are filled left to right until either the markers or the arguments run out.
			// For example, format("a {} b {}", 1) gives "a 1 b {}", and extra arguments are
			// dropped.
			while ((at = message.indexOf("{}", from)) != -1 && arg < args.length) {
				builder.append(message, from, at).append(args[arg++]);
				from = at + 2;
			}
			return builder.append(message.substring(from)).toString();
		}
		try {
			return MessageFormat.format(message, args);
		} catch (IllegalArgumentException ex) {
			return message;
		}
	}
}
