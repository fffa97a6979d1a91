/*
 * Fixed versions, each parsed once when the class loads, for comparisons such as
 * ServerVersion.isAfterOrEq(); parsing fills missing parts with 0.
 */
package io.lumine.mythic.bukkit.utils.version;

/**
 * Game versions that the code compares the server against.
 */
public final class MinecraftVersions {

	public static final MinecraftVersion v1_13 = MinecraftVersion.parse("1.13");
	public static final MinecraftVersion v1_14 = MinecraftVersion.parse("1.14");
	public static final MinecraftVersion v1_15 = MinecraftVersion.parse("1.15");
	public static final MinecraftVersion v1_16_4 = MinecraftVersion.parse("1.16.4");
	public static final MinecraftVersion v1_17 = MinecraftVersion.parse("1.17");
	public static final MinecraftVersion v1_18 = MinecraftVersion.parse("1.18");
	public static final MinecraftVersion v1_18_2 = MinecraftVersion.parse("1.18.2");
	public static final MinecraftVersion v1_19_4 = MinecraftVersion.parse("1.19.4");
	public static final MinecraftVersion v1_20 = MinecraftVersion.parse("1.20");
	public static final MinecraftVersion v1_20_2 = MinecraftVersion.parse("1.20.2");
	public static final MinecraftVersion v1_20_4 = MinecraftVersion.parse("1.20.4");
	public static final MinecraftVersion v1_20_5 = MinecraftVersion.parse("1.20.5");
	/**
	 * Parses as 1.21.0, so isAfterOrEq(v1_21) holds on 1.21 itself while isAfter(v1_21) first
	 * holds on 1.21.1.
	 */
	public static final MinecraftVersion v1_21 = MinecraftVersion.parse("1.21");
	public static final MinecraftVersion v1_21_2 = MinecraftVersion.parse("1.21.2");
	public static final MinecraftVersion v1_21_3 = MinecraftVersion.parse("1.21.3");
	public static final MinecraftVersion v1_21_4 = MinecraftVersion.parse("1.21.4");
	public static final MinecraftVersion v1_21_5 = MinecraftVersion.parse("1.21.5");
	public static final MinecraftVersion v1_21_6 = MinecraftVersion.parse("1.21.6");
	public static final MinecraftVersion v1_21_8 = MinecraftVersion.parse("1.21.8");
	/**
	 * Patch 11 is compared as a number, so this sorts after v1_21_8, not between 1.21.1 and 1.21.2
	 * as text order would put it.
	 */
	public static final MinecraftVersion v1_21_11 = MinecraftVersion.parse("1.21.11");
	/**
	 * Major 26 ranks above every 1.x version, and nmsOf() in ServerVersion turns it into "v26_1"
	 * with no revision suffix.
	 */
	public static final MinecraftVersion v26_1 = MinecraftVersion.parse("26.1");

	private MinecraftVersions() {}
}
