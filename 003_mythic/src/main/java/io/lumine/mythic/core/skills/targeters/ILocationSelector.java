/*
 * Base for targeters that produce locations. The constructor reads offset, rotation, length,
 * absolute-coordinate, block-filter, sorting and slicing options from the skill line, and
 * precomputes flags for which groups are active. Subclasses build their locations and pass each
 * through mutate, which applies cartesian offsets, forward/up/side movement, a length push,
 * coordinate overrides and block centring, in that order. filter then works on the metadata's
 * location targets: it checks target conditions, snaps targets to surfaces, removes ignored or
 * unwanted block types, and finally sorts and slices by skip and limit before storing the result
 * back.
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
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;

public abstract class ILocationSelector extends SkillTargeter implements ILocationTargeter {

    protected PlaceholderDouble xoffset;
    protected PlaceholderDouble yoffset;
    protected PlaceholderDouble zoffset;
    protected PlaceholderDouble forwardOffset;
    protected PlaceholderDouble sideOffset;
    protected PlaceholderDouble upOffset;
    protected PlaceholderDouble rotateX;
    protected PlaceholderDouble rotateY;
    protected PlaceholderDouble rotateZ;
    protected PlaceholderDouble length;
    protected PlaceholderDouble coordinateX;
    protected PlaceholderDouble coordinateY;
    protected PlaceholderDouble coordinateZ;
    /**
     * Yaw/pitch overrides applied to the resulting location.
     */
    protected PlaceholderFloat coordinateYaw;
    protected PlaceholderFloat coordinatePitch;
    // Whether a yaw/pitch override line was actually configured, so that an explicit
    // "cyaw: 0" still overrides the inherited yaw.
    private final boolean coordinateYawConfigured;
    private final boolean coordinatePitchConfigured;
    protected PlaceholderString blockTypes;
    protected PlaceholderString blockIgnores;

    /**
     * These flags are computed in the constructor, and each one lets mutate skip a whole group
     * when all of that group's values are statically zero.
     */
    protected boolean statics = false;
    protected boolean offsets = false;
    protected boolean advOffset = false;
    protected boolean rotated = false;
    protected boolean centered;
    protected boolean surface;
    /**
     * Passed to the world's surface lookup in filter when surface mode is on; it defaults to 5 and
     * is read again from the skill line.
     */
    protected int surfaceTolerance = 5;
    protected boolean faulty;
    /**
     * Stays NONE when the sort option names no enum constant, because the constructor only logs
     * that case.
     */
    private FilterSorter sorter = FilterSorter.NONE;
    private enum FilterSorter {
        NONE, RANDOM, NEAREST, FURTHEST
    }
    private PlaceholderInt skipTargetsUpToIndex; // Number of leading targets to skip (applied after sorting)
    /**
     * Maximum number of targets kept after skipping; 0 or less means no limit.
     */
    private PlaceholderInt limit;

    public ILocationSelector(SkillExecutor manager, MythicLineConfig mlc) {
        super(manager, mlc);

        this.xoffset = mlc.getPlaceholderDouble(new String[]{"xoffset", "xo", "x"}, 0.0D, new String[0]);
        this.yoffset = mlc.getPlaceholderDouble(new String[]{"yoffset", "yo", "y"}, 0.0D, new String[0]);
        this.zoffset = mlc.getPlaceholderDouble(new String[]{"zoffset", "zo", "z"}, 0.0D, new String[0]);
        this.centered = mlc.getBoolean(new String[]{"blockCentered", "centered"}, false);
        this.surface = mlc.getBoolean(new String[]{"blockSurface", "surface"}, false);
        this.surfaceTolerance = mlc.getInteger(new String[]{"blockSurfaceTolerance", "surfaceTolerance"}, 5);

        this.forwardOffset = mlc.getPlaceholderDouble(new String[]{"forwardoffset", "foffset", "fo"}, 0D, new String[0]);
        this.sideOffset = mlc.getPlaceholderDouble(new String[]{"sideoffset", "soffset", "so"}, 0D, new String[0]);
        this.upOffset = mlc.getPlaceholderDouble(new String[]{"upoffset", "uoffset", "uo"}, 0D, new String[0]);

        this.rotateX = mlc.getPlaceholderDouble(new String[]{"rotatex", "rotx"}, 0D, new String[0]);
        this.rotateY = mlc.getPlaceholderDouble(new String[]{"rotatey", "roty"}, 0D, new String[0]);
        this.rotateZ = mlc.getPlaceholderDouble(new String[]{"rotatez", "rotz"}, 0D, new String[0]);

        this.length = mlc.getPlaceholderDouble(new String[]{"length"}, 0D, new String[0]);

        this.coordinateX = mlc.getPlaceholderDouble(new String[]{"coordinatex", "cx"}, 0D, new String[0]);
        this.coordinateY = mlc.getPlaceholderDouble(new String[]{"coordinatey", "cy"}, 0D, new String[0]);
        this.coordinateZ = mlc.getPlaceholderDouble(new String[]{"coordinatez", "cz"}, 0D, new String[0]);
        this.coordinateYaw = mlc.getPlaceholderFloat(new String[]{"coordinateyaw", "cyaw"}, 0F, new String[0]);
        this.coordinatePitch = mlc.getPlaceholderFloat(new String[]{"coordinatepitch", "cpitch"}, 0F, new String[0]);
        this.coordinateYawConfigured = mlc.getString(new String[]{"coordinateyaw", "cyaw"}) != null;
        this.coordinatePitchConfigured = mlc.getString(new String[]{"coordinatepitch", "cpitch"}) != null;

        this.blockTypes = mlc.getPlaceholderString(new String[]{"blocktypes", "blocktype", "bt"}, null);
        this.blockIgnores = mlc.getPlaceholderString(new String[]{"blockignores", "blockignore", "bi"}, null);

        this.faulty = mlc.getBoolean(new String[]{"faulty"}, false);

        // Example: x=1 with y and z unset sets offsets, so mutate adds (1,0,0); with all three at
        // 0 the addition is skipped.
        if (!this.xoffset.isStaticallyEqualTo(0d) || !this.yoffset.isStaticallyEqualTo(0d) || !this.zoffset.isStaticallyEqualTo(0d)) {
            this.offsets = true;
        }

        if (!this.forwardOffset.isStaticallyEqualTo(0d) || !this.sideOffset.isStaticallyEqualTo(0d) || !this.upOffset.isStaticallyEqualTo(0d)) {
            this.advOffset = true;
        }

        if (!this.rotateX.isStaticallyEqualTo(0d) || !this.rotateY.isStaticallyEqualTo(0d) || !this.rotateZ.isStaticallyEqualTo(0d)) {
            this.rotated = true;
        }

        // Unlike the other groups, a configured yaw or pitch alone also enables the coordinate
        // step, even when cx, cy and cz are all 0.
        if (!this.coordinateX.isStaticallyEqualTo(0d) || !this.coordinateY.isStaticallyEqualTo(0d) || !this.coordinateZ.isStaticallyEqualTo(0d)
                || this.coordinateYawConfigured || this.coordinatePitchConfigured) {
            this.statics = true;
        }

        this.limit = mlc.getPlaceholderInteger(new String[]{"limit"}, 0, new String[0]);
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "Setting limit of the target to " + this.limit);

        // The sort name is uppercased, so 'nearest' and 'NEAREST' both select NEAREST; an unknown
        // name is reported and sorting stays NONE.
        String sort = mlc.getString(new String[]{"sort", "sortby"}, "NONE").toUpperCase();
        try {
            this.sorter = FilterSorter.valueOf(sort);
        } catch (Exception ex) {
            MythicLogger.errorTargeterConfig(this, mlc, "'" + sort + "' is not a valid sorter.");
        }

        this.skipTargetsUpToIndex = mlc.getPlaceholderInteger(new String[]{"skipTargetsUpToIndex", "stuti"}, 0, new String[0]);
    }

    @Override
    public abstract Collection<AbstractLocation> getLocations(SkillMetadata data);

    /**
     * Runs the filter stages on data's location targets in a fixed order: conditions, surface
     * snapping, the ignore list, the wanted types, then sort and slice. The block checks run after
     * surface snapping, so they look at the snapped locations.
     */
    public void filter(SkillMetadata data) {
        if (this.targetConditions != null) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ Applying target conditions");
            for (SkillCondition mc : this.targetConditions) {
                // A single failing condition ends filtering and leaves the stored targets
                // unchanged.
                if (!mc.evaluateTargets(data)) {
                    MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: TargetConditions failed.");
                    return;
                }
            }
        }

        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ Applying location target filters");

        Collection<AbstractLocation> targets = data.getLocationTargets();
        if (targets == null) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ No targets to filter?");
            return;
        }

        if (this.surface) {
            List<AbstractLocation> adjusted = new ArrayList<>(targets.size());
            for (AbstractLocation t : targets) {
                // Each target is replaced by its surface location within the tolerance, and
                // targets with no surface found are dropped.
                Optional<AbstractLocation> maybeBlock = t.getWorld().getSurfaceLocation(t, this.surfaceTolerance);
                maybeBlock.ifPresent(adjusted::add);
            }
            // The same collection is cleared and refilled, so callers holding it see the new
            // contents.
            targets.clear();
            targets.addAll(adjusted);
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ Surface filter applied, remaining targets: " + targets.size());
            if (targets.isEmpty()) {
                MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! No valid surface targets within tolerance.");
                data.setLocationTargets(targets);
                return;
            }
        }

        if (this.blockIgnores != null) {
            // The loop iterates over a copy so that removing from targets does not disturb it.
            List<AbstractLocation> tempTargets = new ArrayList<>(targets);
            // The placeholder is resolved on each call and split on commas as-is; each entry is
            // tested with blockMatches, and any match removes the target.
            List<String> ignoreList = List.of(this.blockIgnores.get(data).split(","));
            for (AbstractLocation target : tempTargets) {
                Material mat = BukkitAdapter.adapt(target).getBlock().getType();
                if (blockMatches(mat, ignoreList)) {
                    targets.remove(target);
                }
            }
        }

        if (this.blockTypes != null) {
            List<AbstractLocation> tempTargets = new ArrayList<>(targets);
            // Keeps only targets whose block matches at least one entry; with both lists set, a
            // block must first survive the ignore list.
            List<String> wantList = List.of(this.blockTypes.get(data).split(","));
            for (AbstractLocation target : tempTargets) {
                Material mat = BukkitAdapter.adapt(target).getBlock().getType();
                if (!blockMatches(mat, wantList)) {
                    targets.remove(target);
                }
            }
        }

        int limit = this.limit.get(data);
        int skipTargetsUpToIndex = this.skipTargetsUpToIndex.get(data);

        // Skip sorting if no filtering is required
        if (limit <= 0 && skipTargetsUpToIndex <= 0) {
            // With neither limit nor skip active, the configured sorter is never applied and
            // targets keep their existing order.
            List<AbstractLocation> result = new ArrayList<>(targets);
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Returning {0} targets", result.size());
            data.setLocationTargets(result);
            return;
        }

        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "Limit of " + limit + " being checked for with " + this.sorter.name() + " sort being applied.");

        // Sorting works on a copy, and the sliced result is set on data afterwards instead of
        // reordering targets in place.
        List<AbstractLocation> sorted = new ArrayList<>(targets);
        switch (this.sorter) {
            case RANDOM -> Collections.shuffle(sorted);
            case NEAREST -> {
                MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "Sorting from nearest... thanks sam.");
                AbstractLocation origin = data.getOrigin();
                // Compares squared distances from the skill origin, which gives the same order as
                // real distances without square roots; FURTHEST swaps the arguments to reverse it.
                sorted.sort((o1, o2) -> Double.compare(origin.distanceSquared(o1), origin.distanceSquared(o2)));
            }
            case FURTHEST -> {
                AbstractLocation origin = data.getOrigin();
                sorted.sort((o1, o2) -> Double.compare(origin.distanceSquared(o2), origin.distanceSquared(o1)));
            }
            default -> {

            }
        }

        int size = sorted.size();
        // Worked example: 10 targets with skip 3 and limit 4 give from 3 and to 7, keeping indices
        // 3 to 6. Skip 12 clamps from to 10, so to is also 10 and the result is empty. Limit 0
        // keeps everything after the skipped ones.
        int from = skipTargetsUpToIndex > 0 ? Math.min(skipTargetsUpToIndex, size) : 0;
        int to = limit > 0 ? Math.min(from + limit, size) : size;
        // subList is copied into a new list so the result does not stay a view backed by sorted.
        List<AbstractLocation> result = from >= to ? new ArrayList<>() : new ArrayList<>(sorted.subList(from, to));
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Returning {0} targets", result.size());
        data.setLocationTargets(result);
    }

    /**
     * Applies the configured adjustments to one location and returns it. The steps run in order,
     * so the length push uses the direction after the offsets, and the centring uses the
     * coordinates after the overrides.
     */
    public AbstractLocation mutate(SkillMetadata data, AbstractLocation location) {
        if (this.offsets) {
            location = location.clone().add(this.xoffset.get(data), this.yoffset.get(data), this.zoffset.get(data));
        }

        if (this.advOffset) {
            // faulty is passed through to MythicUtil.move; note that the argument order is
            // forward, up, side.
            location = MythicUtil.move(faulty, location, forwardOffset.get(data), upOffset.get(data), sideOffset.get(data));
        }

        double len = this.length.get(data);
        // length is always resolved. A value of 0 skips the push; otherwise the location moves by
        // len times its direction vector, so len 3 moves it three direction lengths ahead.
        if (len != 0) {
            location = location.add(location.getDirection().clone().multiply(len));
        }

        if (this.statics) {
            double cX = coordinateX.get(data);
            // A coordinate of exactly 0 counts as unset here, so an axis cannot be overridden to
            // 0; only yaw and pitch use the configured flags.
            if (cX != 0) {
                location.setX(cX);
            }

            double cY = coordinateY.get(data);
            if (cY != 0) {
                location.setY(cY);
            }

            double cZ = coordinateZ.get(data);
            if (cZ != 0) {
                location.setZ(cZ);
            }

            // Apply yaw/pitch only when explicitly configured, so an explicit "0" still
            // overrides the inherited value.
            if (coordinateYawConfigured) {
                location.setYaw(coordinateYaw.get(data));
            }

            if (coordinatePitchConfigured) {
                location.setPitch(coordinatePitch.get(data));
            }
        }

        if (this.centered) {
            // Centring keeps the block coordinate and adds 0.5 on X and Z only, so block X 12
            // becomes 12.5; Y is left as it is.
            double bX = location.getBlockX();
            double bZ = location.getBlockZ();
            location.setX(bX + 0.5);
            location.setZ(bZ + 0.5);
        }

        return location;
    }

    public static boolean blockMatches(Material mat, List<String> list) {
        for (String wantType : list) {
            wantType = wantType.toUpperCase();
            switch (wantType.charAt(0)) {
                case '#' -> {
                    if (mat.toString().contains(wantType.substring(1)))
                        return true;
                }
                case '@' -> {
                    if (mat.toString().startsWith(wantType.substring(1)))
                        return true;
                }
                case '*' -> {
                    // The tag name is lowercased back before building the minecraft namespaced
                    // key, then looked up in the 'blocks' tag registry.
                    NamespacedKey tagKey = NamespacedKey.minecraft(wantType.toLowerCase().substring(1));
                    Tag<Material> tag = Bukkit.getTag("blocks", tagKey, Material.class);

                    if (tag == null) {
                        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "+ BlockTag '" + tagKey + "' does not exist, returning true");
                        // A tag that does not exist counts as a match, so the rest of the list is
                        // not checked.
                        return true;
                    }

                    // A '*' entry matches when the block is tagged; otherwise later entries in the
                    // list are still checked.
                    if (tag.isTagged(mat))
                        return true;
                }
                default -> {
                    // An unknown material name simply does not match.
                    if (mat == Material.getMaterial(wantType))
                        return true;
                }
            }
        }
        return false;
    }

}
