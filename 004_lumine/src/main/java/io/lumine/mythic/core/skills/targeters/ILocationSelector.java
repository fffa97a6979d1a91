/*
 * Base class for targeters that produce locations. The constructor reads the shared options once,
 * and subclasses produce the raw points through getLocations. filter reworks the location targets
 * already stored in the SkillMetadata: it applies target conditions, surface snapping and the
 * block ignore and block type checks, then optional sorting, skipping and limiting. mutate shifts
 * one location through offsets, length, fixed coordinates and centering, in that order.
 * blockMatches is the material test both block checks share.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public abstract class ILocationSelector extends SkillTargeter implements ILocationTargeter {

	/**
	 * Set in the constructor when any fixed coordinate or angle placeholder is not statically
	 * zero. mutate only applies fixed coordinates while this is true.
	 */
	protected boolean statics = false;
	protected PlaceholderDouble xoffset, yoffset, zoffset;
	/**
	 * offsets and advOffset follow the same rule for their three placeholders, which lets mutate
	 * skip a step whose values are all zero.
	 */
	protected boolean offsets = false;
	protected PlaceholderDouble forwardOffset, sideOffset, upOffset;
	protected boolean advOffset = false;
	protected PlaceholderDouble rotateX, rotateY, rotateZ;
	protected boolean rotated = false;
	protected boolean centered, surface;
	protected PlaceholderDouble length;
	protected PlaceholderDouble coordinateX, coordinateY, coordinateZ;
	protected PlaceholderFloat coordinateYaw, coordinatePitch;
	protected PlaceholderString blockTypes;
	protected PlaceholderString blockIgnores;
	/**
	 * Passed to the world's surface lookup when surface is on. The config value replaces this
	 * default of 5.
	 */
	protected int surfaceTolerance = 5;
	protected boolean faulty;

	/**
	 * Sets the order of targets before skip and limit run. NONE keeps the collection's own
	 * iteration order.
	 */
	private enum FilterSorter {
		NONE, RANDOM, NEAREST, FURTHEST;
	}

	/**
	 * Number of leading targets dropped after sorting. Zero or less drops none.
	 */
	private PlaceholderInt skipTargetsUpToIndex;
	/**
	 * Maximum number of targets kept after skipping. Zero or less keeps all of them.
	 */
	private PlaceholderInt limit;
	private FilterSorter sorter = FilterSorter.NONE;

	public ILocationSelector(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);

		this.xoffset = mlc.getPlaceholderDouble(new String[] { "xoffset", "xo", "x" }, 0D);
		this.yoffset = mlc.getPlaceholderDouble(new String[] { "yoffset", "yo", "y" }, 0D);
		this.zoffset = mlc.getPlaceholderDouble(new String[] { "zoffset", "zo", "z" }, 0D);

		this.centered = mlc.getBoolean(new String[] { "blockCentered", "centered" }, false);
		this.surface = mlc.getBoolean(new String[] { "blockSurface", "surface" }, false);
		this.surfaceTolerance = mlc.getInteger(new String[] { "blockSurfaceTolerance", "surfaceTolerance" }, 5);

		this.forwardOffset = mlc.getPlaceholderDouble(new String[] { "forwardoffset", "foffset", "fo" }, 0D);
		this.sideOffset = mlc.getPlaceholderDouble(new String[] { "sideoffset", "soffset", "so" }, 0D);
		this.upOffset = mlc.getPlaceholderDouble(new String[] { "upoffset", "uoffset", "uo" }, 0D);

		this.rotateX = mlc.getPlaceholderDouble(new String[] { "rotatex", "rotx" }, 0D);
		this.rotateY = mlc.getPlaceholderDouble(new String[] { "rotatey", "roty" }, 0D);
		this.rotateZ = mlc.getPlaceholderDouble(new String[] { "rotatez", "rotz" }, 0D);

		this.length = mlc.getPlaceholderDouble(new String[] { "length" }, 0D);

		this.coordinateX = mlc.getPlaceholderDouble(new String[] { "coordinatex", "cx" }, 0D);
		this.coordinateY = mlc.getPlaceholderDouble(new String[] { "coordinatey", "cy" }, 0D);
		this.coordinateZ = mlc.getPlaceholderDouble(new String[] { "coordinatez", "cz" }, 0D);
		this.coordinateYaw = mlc.getPlaceholderFloat(new String[] { "coordinateyaw", "cyaw" }, 0f);
		this.coordinatePitch = mlc.getPlaceholderFloat(new String[] { "coordinatepitch", "cpitch" }, 0f);

		this.blockTypes = mlc.getPlaceholderString(new String[] { "blocktypes", "blocktype", "bt" }, null);
		this.blockIgnores = mlc.getPlaceholderString(new String[] { "blockignores", "blockignore", "bi" }, null);
		
		this.faulty = mlc.getBoolean(new String[] { "faulty" }, false);

		if (!xoffset.isStaticallyEqualTo(0.0) || !yoffset.isStaticallyEqualTo(0.0) || !zoffset.isStaticallyEqualTo(0.0))
			offsets = true;

		if (!forwardOffset.isStaticallyEqualTo(0.0) || !sideOffset.isStaticallyEqualTo(0.0)
				|| !upOffset.isStaticallyEqualTo(0.0))
			advOffset = true;

		if (!rotateX.isStaticallyEqualTo(0.0) || !rotateY.isStaticallyEqualTo(0.0) || !rotateZ.isStaticallyEqualTo(0.0))
			rotated = true;

		if (!coordinateX.isStaticallyEqualTo(0.0) || !coordinateY.isStaticallyEqualTo(0.0)
				|| !coordinateZ.isStaticallyEqualTo(0.0) || !coordinateYaw.isStaticallyEqualTo(0f)
				|| !coordinatePitch.isStaticallyEqualTo(0f))
			statics = true;

		limit = mlc.getPlaceholderInteger(new String[] { "limit" }, 0);
		MythicLogger.debug(DebugLevel.SKILL, "Setting limit of the target to " + limit);
		// The name is upper-cased, so "nearest" works. An unknown name logs a config error and
		// leaves sorter at NONE.
		String sort = mlc.getString(new String[] { "sort", "sortby" }, "NONE").toUpperCase();
		try {
			sorter = FilterSorter.valueOf(sort);
		} catch (Exception ex) {
			MythicLogger.errorTargeterConfig(this, mlc, "'" + sort + "' is not a valid sorter.");
		}
		skipTargetsUpToIndex = mlc.getPlaceholderInteger(new String[] { "skipTargetsUpToIndex", "stuti" }, 0);
	}

	@Override
	public abstract Collection<AbstractLocation> getLocations(SkillMetadata data);

	/**
	 * A failed target condition returns before anything changes. The surface and block steps edit
	 * the stored collection in place through clear, addAll and remove, so that collection must be
	 * mutable. The last step replaces it with a new ArrayList.
	 */
	public void filter(SkillMetadata data) {

		if (targetConditions != null) {
			MythicLogger.debug(DebugLevel.SKILL, "+ Applying target conditions");
			for (SkillCondition mc : targetConditions) {
				if (!mc.evaluateTargets(data)) {
					MythicLogger.debug(DebugLevel.SKILL_CHECK, "! Skill not usable: TargetConditions failed.");
					return;
				}
			}
		}
		MythicLogger.debug(DebugLevel.SKILL, "+ Applying location target filters");
		Collection<AbstractLocation> targets = data.getLocationTargets();
		if (targets == null) {
			MythicLogger.debug(DebugLevel.SKILL, "+ No targets to filter?");
			return;
		}

		if (surface) {
			List<AbstractLocation> adjusted = new ArrayList<>(targets.size());
			for (AbstractLocation t : targets) {
				// A target with no surface within surfaceTolerance blocks is dropped, not kept at
				// its old spot.
				Optional<AbstractLocation> maybeBlock = t.getWorld().getSurfaceLocation(t, surfaceTolerance);
				if (maybeBlock.isPresent())
					adjusted.add(maybeBlock.get());
			}
			targets.clear();
			targets.addAll(adjusted);

			MythicLogger.debug(DebugLevel.SKILL, "+ Surface filter applied, remaining targets: " + targets.size());

			if (targets.isEmpty()) {
				MythicLogger.debug(DebugLevel.SKILL_CHECK, "! No valid surface targets within tolerance.");
				data.setLocationTargets(targets);
				return;
			}
		}

		if (blockIgnores != null) {
			// Iterates over a copy so that targets can be removed from the live collection during
			// the loop.
			List<AbstractLocation> tempTargets = new ArrayList<>(targets);
			// Entries are split on commas here, and blockMatches trims and upper-cases each one. A
			// block that matches any entry is removed.
			List<String> ignoreList = List.of(blockIgnores.get(data).split(","));
			for (AbstractLocation target : tempTargets) {
				Material mat = BukkitAdapter.adapt(target).getBlock().getType();
				if (blockMatches(mat, ignoreList)) {
					targets.remove(target);
				}
			}
		}

		if (blockTypes != null) {
			List<AbstractLocation> tempTargets = new ArrayList<>(targets);
			// This is the inverse of the ignore pass: a block must match at least one entry to
			// stay.
			List<String> wantList = List.of(blockTypes.get(data).split(","));
			for (AbstractLocation target : tempTargets) {
				Material mat = BukkitAdapter.adapt(target).getBlock().getType();
				if (!blockMatches(mat, wantList)) {
					targets.remove(target);
				}
			}
		}

		Stream<AbstractLocation> stream = targets.stream();
		int limit = this.limit.get(data);
		int skipTargetsUpToIndex = this.skipTargetsUpToIndex.get(data);
		// Sorting happens only when skip or limit is set. Otherwise targets keep their existing
		// order.
		if (limit > 0 || skipTargetsUpToIndex > 0) {
			MythicLogger.debug(MythicLogger.DebugLevel.SKILL,
				"Limit of " + limit + " being checked for"
			+ " with " + sorter.name() + " sort being applied."
			);
			switch (sorter) {
				case RANDOM:
					stream = stream.collect(Collectors.collectingAndThen(Collectors.toList(), collected -> {
						Collections.shuffle(collected);
						return collected.stream();
					}));
					break;
				case NEAREST: {
					MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "Sorting from nearest... thanks robin.");
					AbstractLocation origin = data.getOrigin();
					// Squared distance gives the same order as real distance. Example: targets 3,
					// 1 and 2 blocks away come out as 1, 2, 3 under NEAREST and 3, 2, 1 under
					// FURTHEST.
					stream = stream.sorted((o1, o2) -> {
						double d1 = origin.distanceSquared(o1);
						double d2 = origin.distanceSquared(o2);
						return Double.compare(d1, d2);
					});
					break;
				}
				case FURTHEST: {
					AbstractLocation origin = data.getOrigin();
					stream = stream.sorted((o1, o2) -> {
						double d1 = origin.distanceSquared(o1);
						double d2 = origin.distanceSquared(o2);
						return Double.compare(d2, d1);
					});
					break;
				}
				default:
					break;
			}
		}

		// Skip runs before limit. Example: with five sorted targets, skip 1 and limit 2 keep the
		// second and third.
		if (skipTargetsUpToIndex > 0) {
			stream = stream.skip(skipTargetsUpToIndex);
		}

		if (limit > 0) {
			stream = stream.limit(limit);
		}

		targets = stream.collect(Collectors.toCollection(ArrayList::new));

		MythicLogger.debug(DebugLevel.SKILL_CHECK, "Returning {0} targets", targets.size());
		data.setLocationTargets(targets);

	}

	/**
	 * Later steps see the results of earlier ones. Length follows the direction after the offsets,
	 * fixed coordinates override any moved axis, and centering acts last. Only the axis offset
	 * step clones the location first.
	 */
	public AbstractLocation mutate(SkillMetadata data, AbstractLocation location) {
		if (offsets) {
			location = location.clone().add(xoffset.get(data), yoffset.get(data), zoffset.get(data));
		}

		if (advOffset) {
			// The arguments go forward, up, then side.
			location = MythicUtil.move(faulty, location, forwardOffset.get(data), upOffset.get(data),
					sideOffset.get(data));
		}

		// Length is read on every call, with no flag. Zero leaves the location alone. Example:
		// length 2 while facing along +X adds 2 to x.
		final double len = length.get(data);
		if (len != 0D) {
			location = location.add(location.getDirection().clone().multiply(len));
		}

		if (statics) {
			// A value of exactly zero means the current value is kept, so these options cannot set
			// a coordinate or angle to 0. Example: cx=100 with cy=0 sets x to 100 and leaves y as
			// it was.
			final double cX = coordinateX.get(data);
			if (cX != 0D) {
				location.setX(cX);
			}
			final double cY = coordinateY.get(data);
			if (cY != 0D) {
				location.setY(cY);
			}
			final double cZ = coordinateZ.get(data);
			if (cZ != 0D) {
				location.setZ(cZ);
			}
			final float cYaw = coordinateYaw.get(data);
			if (cYaw != 0D) {
				location.setYaw(cYaw);
			}
			final float cPitch = coordinatePitch.get(data);
			if (cPitch != 0D) {
				location.setPitch(cPitch);
			}
		}

		// Y is left unchanged. Example: x 10.7 and z 3.2 become 10.5 and 3.5.
		if (centered) {
			final double bX = location.getBlockX();
			final double bZ = location.getBlockZ();
			location.setX(bX + 0.5);
			location.setZ(bZ + 0.5);
		}

		return location;
	}

	// '#' matches a name part, '@' a name prefix, '*' a block tag, anything else an exact material
	public static boolean blockMatches(Material mat, List<String> list) {
		// Returns true on the first matching entry. An empty list, or one holding only blank
		// entries, returns false.
		for (String wantType : list) {
			// Entries are trimmed and uppercased to match Material names, so "stone, dirt" lists
			// two. For example, "#ore" matches
			// IRON_ORE, and "@oak" matches OAK_LOG but not DARK_OAK_LOG.
			wantType = wantType.trim().toUpperCase();
			if (wantType.isEmpty()) continue;
			switch (wantType.charAt(0)) {
				case '#':
					if (mat.toString().contains(wantType.substring(1)))
						return true;
					break;
				case '@':
					if (mat.toString().startsWith(wantType.substring(1)))
						return true;
					break;
				case '*':
					// The tag name is lower-cased and looked up in the minecraft namespace, so
					// "*logs" reads minecraft:logs.
					NamespacedKey tagKey = NamespacedKey.minecraft(wantType.toLowerCase().substring(1));
					Tag<Material> tag = Bukkit.getTag("blocks", tagKey, Material.class);
					// An unknown tag matches every material. In blockIgnores it removes every
					// target, and in blockTypes it keeps every one.
					if (tag == null) {
						MythicLogger.debug(DebugLevel.SKILL, "+ BlockTag '" + tagKey + "' does not exist, returning true");
						return true;
					}
					if (tag.isTagged(mat))
						return true;
					break;
				default:
					// A name that is not a Material simply does not match.
					if (mat == Material.getMaterial(wantType))
						return true;
			}
		}
		return false;
	}
}
