/*
 * Answers questions about the running server and caches each answer in a static field on first
 * use: the game version from Bukkit, the internals revision, and whether Paper or Folia classes
 * are present. The getters that fill a cache are synchronized, so concurrent first callers do not
 * both compute it; the comparison helpers all go through get().
 */
package io.lumine.mythic.bukkit.utils.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * The version and flavour of the running server. The version is read once from
 * Bukkit.getBukkitVersion() ("1.20.4-R0.1-SNAPSHOT").
 */
public final class ServerVersion {

	/**
	 * Matches names like "v1_20_R3", and also "v26_1" without the revision part.
	 */
	private static final Pattern NMS_PACKAGE = Pattern.compile("v\\d+_\\d+(_R\\d+)?");

	private static MinecraftVersion version;
	private static String nms;
	private static Boolean paper;
	private static Boolean folia;

	private ServerVersion() {}

	public static synchronized MinecraftVersion get() {
		if (version == null) {
			version = MinecraftVersion.parse(Bukkit.getBukkitVersion());
		}
		return version;
	}

	/**
	 * The internals revision, e.g. "v1_20_R3". Taken from the server's package name where it
	 * carries one, otherwise worked out from the game version.
	 */
	public static synchronized String getNMS() {
		if (nms == null) {
			final String packageName = Bukkit.getServer().getClass().getPackage().getName();
			// The package's last segment, e.g. "v1_20_R3"; where the package carries no revision
			// this segment fails the match and nmsOf() derives the name instead.
			final String last = packageName.substring(packageName.lastIndexOf('.') + 1);
			final Matcher matcher = NMS_PACKAGE.matcher(last);
			nms = matcher.matches() ? last : nmsOf(get());
		}
		return nms;
	}

	private static String nmsOf(MinecraftVersion v) {
		if (v.getMajor() != 1) return "v" + v.getMajor() + "_" + v.getMinor();

		final int minor = v.getMinor();
		final int patch = v.getPatch();
		final int revision;
		switch (minor) {
			case 16: revision = patch >= 4 ? 3 : patch >= 2 ? 2 : 1; break;
			case 17: revision = 1; break;
			case 18: revision = patch >= 2 ? 2 : 1; break;
			case 19: revision = patch >= 4 ? 3 : patch == 3 ? 2 : 1; break;
			// E.g. 1.20.4 gives R3 and 1.20.6 gives R4.
			case 20: revision = patch >= 5 ? 4 : patch >= 3 ? 3 : patch == 2 ? 2 : 1; break;
			case 21:
				if (patch >= 11) revision = 7;
				else if (patch >= 9) revision = 6;
				else if (patch >= 6) revision = 5;
				else if (patch == 5) revision = 4;
				else if (patch == 4) revision = 3;
				else if (patch >= 2) revision = 2;
				else revision = 1;
				break;
			// Minor versions not listed, such as 13 to 15, all give R1.
			default: revision = 1;
		}
		return "v1_" + minor + "_R" + revision;
	}

	public static synchronized boolean isPaper() {
		if (paper == null) {
			// A null Boolean means not yet checked; any one of these classes counts as Paper.
			paper = classExists("io.papermc.paper.configuration.Configuration")
					|| classExists("com.destroystokyo.paper.PaperConfig")
					|| classExists("io.papermc.paper.text.PaperComponents");
		}
		return paper;
	}

	public static synchronized boolean isFolia() {
		if (folia == null) {
			folia = classExists("io.papermc.paper.threadedregions.RegionizedServer");
		}
		return folia;
	}

	public static boolean isAfter(MinecraftVersion other) {
		return get().compareTo(other) > 0;
	}

	public static boolean isAfterOrEq(MinecraftVersion other) {
		return get().compareTo(other) >= 0;
	}

	public static boolean isBefore(MinecraftVersion other) {
		return get().compareTo(other) < 0;
	}

	public static boolean isBeforeOrEq(MinecraftVersion other) {
		return get().compareTo(other) <= 0;
	}

	public static boolean eq(MinecraftVersion other) {
		return get().equals(other);
	}

	private static boolean classExists(String name) {
		try {
			// Loads without initializing the class, and a LinkageError counts as absent just like
			// a missing class.
			Class.forName(name, false, ServerVersion.class.getClassLoader());
			return true;
		} catch (ClassNotFoundException | LinkageError ex) {
			return false;
		}
	}
}
