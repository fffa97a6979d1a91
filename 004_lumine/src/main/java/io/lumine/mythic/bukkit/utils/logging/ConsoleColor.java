package io.lumine.mythic.bukkit.utils.logging;

/**
 * ANSI escape sequences for console output; each constant prints as its sequence, so they can be
 * concatenated straight into a log line.
 */
public enum ConsoleColor {
	RESET("\u001B[0m"),
	BOLD("\u001B[1m"),
	RED("\u001B[31m"),
	GREEN("\u001B[32m"),
	YELLOW("\u001B[33m"),
	PURPLE("\u001B[35m"),
	CYAN("\u001B[36m"),
	WHITE("\u001B[37m"),
	/**
	 * These two are symbols printed as they are, not escape sequences.
	 */
	CHECK_MARK("\u2714"),
	ERROR_MARK("\u2718");

	private final String code;

	ConsoleColor(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return this.code;
	}
}
