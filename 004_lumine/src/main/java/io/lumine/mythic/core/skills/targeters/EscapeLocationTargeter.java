/*
 * Picks one random standing spot near the caster, like an enderman teleport, and targets it after
 * mutation. It tries up to a set number of random points inside a cube around the caster. The
 * first point with solid, non-liquid ground under it and enough non-solid, non-liquid blocks above
 * it is used. If no try succeeds, the caster entity's own location is targeted instead, so exactly
 * one location is always returned.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Targets a random safe location near the caster.
 */
@MythicTargeter(author = "Rowan", name = "escapeLocation", aliases = {
        "EndermanTeleport" }, description = "Targets a nearby safe escape location like how an enderman teleports")
public class EscapeLocationTargeter extends ILocationSelector {
	private final PlaceholderDouble searchRadius;
	private final PlaceholderInt searchIterations;
	private final PlaceholderInt entityHeight;

	public EscapeLocationTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.searchRadius = mlc.getPlaceholderDouble(new String[] { "radius", "r" }, 32.0D);
		this.searchIterations = mlc.getPlaceholderInteger(new String[] { "iterations", "i" }, 64);
		this.entityHeight = mlc.getPlaceholderInteger(new String[] { "height", "h" }, 3);
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		SkillCaster caster = data.getCaster();
		var targets = new ArrayList<AbstractLocation>();
		// Each setting is clamped to at least 1, so a zero or negative config still gives one try,
		// a one-block radius and one block of head room.
		final double radius = Math.max(1D, searchRadius.get(data));
		final int iterations = Math.max(1, searchIterations.get(data));
		final int height = Math.max(1, entityHeight.get(data));
		var origin = caster.getLocation();
		var escape = findEscapeLocation(origin, radius, iterations, height);
		if (escape == null) {
			targets.add(this.mutate(data, caster.getEntity().getLocation()));
		} else {
			targets.add(this.mutate(data, escape));
		}
		return targets;
	}

	private AbstractLocation findEscapeLocation(AbstractLocation origin, double radius, int iterations, int height) {
		Location bukkitOrigin = BukkitAdapter.adapt(origin);
		World world = bukkitOrigin.getWorld();
		if (world == null) {
			return null;
		}
		var random = ThreadLocalRandom.current();
		int minY = world.getMinHeight() + 1;
		// The top limit keeps height blocks of clearance below the world's maximum height.
		int maxY = world.getMaxHeight() - height;
		for (int i = 0; i < iterations; i++) {
			// Each offset lies in [-radius, radius). With radius 32, a random 0.75 gives (0.25) *
			// 2 * 32 = 16 blocks.
			double dx = (random.nextDouble() - 0.5D) * 2.0D * radius;
			double dy = (random.nextDouble() - 0.5D) * 2.0D * radius;
			double dz = (random.nextDouble() - 0.5D) * 2.0D * radius;
			double x = bukkitOrigin.getX() + dx;
			double y = bukkitOrigin.getY() + dy;
			double z = bukkitOrigin.getZ() + dz;
			int bx = (int) Math.floor(x);
			int by = (int) Math.floor(y);
			int bz = (int) Math.floor(z);
			if (by < minY || by > maxY) {
				continue;
			}
			if (!isSafeSpot(world, bx, by, bz, height)) {
				continue;
			}
			// The target keeps the unrounded coordinates and the origin's yaw and pitch.
			var target = new Location(world, x, y, z, bukkitOrigin.getYaw(), bukkitOrigin.getPitch());
			return BukkitAdapter.adapt(target);
		}
		return null;
	}

	private boolean isSafeSpot(World world, int x, int y, int z, int height) {
		Block below = world.getBlockAt(x, y - 1, z);
		if (!below.getType().isSolid() || below.isLiquid()) {
			return false;
		}
		// With the default height of 3, this checks the blocks at y, y+1 and y+2.
		for (int dy = 0; dy < height; dy++) {
			Block space = world.getBlockAt(x, y + dy, z);
			if (space.getType().isSolid() || space.isLiquid()) {
				return false;
			}
		}
		return true;
	}
}
