/*
 * Each factory passes its arguments unchanged to the matching property constructor and adds the
 * plugin as the first argument. The plugin is looked up again on each call and is not cached. So a
 * property is tied to whichever plugin LoaderUtils holds when the property is created, not when it
 * is later read. These are plain forwarders that hold no state of their own.
 */
package io.lumine.mythic.bukkit.utils.config.properties;

import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.ChromaProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.ConfigurationSectionProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.ItemProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.MaterialProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.Node2StringProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.PointListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.PointProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.List;

import org.bukkit.Material;

/**
 * Shorthand factories for property types. Unless a plugin is passed, the properties belong to the
 * plugin from {@link LoaderUtils#getPlugin()}, so they can be declared as static fields.
 */
public final class Property {

	/**
	 * The private constructor stops the class from being instantiated, so only the static
	 * factories are used.
	 */
	private Property() {}

	/**
	 * This is read on every factory call, never stored, so each property gets the plugin
	 * LoaderUtils reports at its creation.
	 */
	private static LuminePlugin plugin() {
		return LoaderUtils.getPlugin();
	}

	/**
	 * A method may share its name with a java.lang type, because Java keeps method names and type
	 * names apart.
	 */
	public static BooleanProp Boolean(Object scope, String node, boolean defaultValue) {
		return new BooleanProp(plugin(), scope, node, defaultValue);
	}

	public static ChromaProp Chroma(Object scope, String node, Chroma defaultValue) {
		return new ChromaProp(plugin(), scope, node, defaultValue);
	}

	public static ConfigurationSectionProp ConfigurationSection(Object scope, String node) {
		return new ConfigurationSectionProp(plugin(), scope, node);
	}

	/**
	 * The default is left to DoubleProp's shorter constructor.
	 */
	public static DoubleProp Double(Object scope, String node) {
		return new DoubleProp(plugin(), scope, node);
	}

	public static DoubleProp Double(Object scope, String node, double defaultValue) {
		return new DoubleProp(plugin(), scope, node, defaultValue);
	}

	/**
	 * Here clazz comes before node, unlike the other factories, to follow EnumProp's constructor
	 * order.
	 */
	public static <T extends Enum<T>> EnumProp<T> Enum(Object scope, Class<T> clazz, String node, T defaultValue) {
		return new EnumProp<>(plugin(), scope, clazz, node, defaultValue);
	}

	public static IntProp Int(Object scope, String node, int defaultValue) {
		return new IntProp(plugin(), scope, node, defaultValue);
	}

	public static ItemProp Item(Object scope, String node) {
		return new ItemProp(plugin(), scope, node);
	}

	public static MaterialProp Material(Object scope, String node, Material defaultValue) {
		return new MaterialProp(plugin(), scope, node, defaultValue);
	}

	public static Node2StringProp Node2String(Object scope, String node) {
		return new Node2StringProp(plugin(), scope, node);
	}

	public static NodeListProp NodeList(Object scope, String node) {
		return new NodeListProp(plugin(), scope, node);
	}

	/**
	 * This is the only factory that takes the plugin directly, for a property owned by a plugin
	 * other than the one from LoaderUtils.
	 */
	public static NodeListProp NodeList(LuminePlugin plugin, Object scope, String node) {
		return new NodeListProp(plugin, scope, node);
	}

	/**
	 * Through PointProp's shorter constructor, a missing value reads as null.
	 */
	public static PointProp Point(Object scope, String node) {
		return new PointProp(plugin(), scope, node);
	}

	/**
	 * A missing section gives an empty list, and entries that fail to parse are left out.
	 */
	public static PointListProp PointList(Object scope, String node) {
		return new PointListProp(plugin(), scope, node);
	}

	/**
	 * With no default given, a missing value reads as null.
	 */
	public static StringProp String(Object scope, String node) {
		return new StringProp(plugin(), scope, node);
	}

	public static StringProp String(Object scope, String node, String defaultValue) {
		return new StringProp(plugin(), scope, node, defaultValue);
	}

	/**
	 * The default is a new empty list, and each read of a missing node returns a fresh copy that
	 * callers may change.
	 */
	public static StringListProp StringList(Object scope, String node) {
		return new StringListProp(plugin(), scope, node);
	}

	public static StringListProp StringList(Object scope, String node, List<String> defaultValue) {
		return new StringListProp(plugin(), scope, node, defaultValue);
	}
}
