/*
 * Builds a box of locations anchored at the caster's location or at the skill origin, shifted by
 * the offsets and turned by a per-axis rotation. getLocations resolves every placeholder for the
 * current skill data and stores the results in instance fields. It then hands off to either the
 * edge walker or the grid walker. Both walkers send each local-space vector through
 * rotateTargetPoint, which reads the stored anchor and rotation. Because the helpers read only
 * what the latest getLocations call stored, getLocations must run before them on every use.
 */
package io.lumine.mythic.core.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@MythicTargeter(
	author = "Seyarada",
	name = "rectangle",
	aliases = {"cube", "cuboid"},
	description = "Targets points in a rectangle"
)
public class RectangleTargeter extends ILocationSelector {

	@MythicFields({
			@MythicField(name = "x", description = "The x length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1")
	})
	private final PlaceholderDouble x;
	
	@MythicFields({
			@MythicField(name = "x", description = "The x length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1")
	})
	private final PlaceholderDouble y;
	
	@MythicFields({
			@MythicField(name = "x", description = "The x length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1"),
			@MythicField(name = "y", description = "The z length of the cube", defValue = "1")
	})
	private final PlaceholderDouble z;

	@MythicFields({
			@MythicField(name = "xOffset", description = "The xOffset of the cube", defValue = "0"),
			@MythicField(name = "yOffset", description = "The yOffset of the cube", defValue = "0"),
			@MythicField(name = "yOffset", description = "The zOffset of the cube", defValue = "0")
	})
	private final PlaceholderDouble xOffset;
	
	@MythicFields({
			@MythicField(name = "xOffset", description = "The xOffset of the cube", defValue = "0"),
			@MythicField(name = "yOffset", description = "The yOffset of the cube", defValue = "0"),
			@MythicField(name = "yOffset", description = "The zOffset of the cube", defValue = "0")
	})
	private final PlaceholderDouble yOffset;
	
	@MythicFields({
				@MythicField(name = "xOffset", description = "The xOffset of the cube", defValue = "0"),
				@MythicField(name = "yOffset", description = "The yOffset of the cube", defValue = "0"),
				@MythicField(name = "yOffset", description = "The zOffset of the cube", defValue = "0")
		})
	private final PlaceholderDouble zOffset;

	@MythicField(name = "points", aliases = { "p", "density", "d" }, description = "Amount of points per cube line", defValue = "10")
	private final PlaceholderInt points;
	
	@MythicField(name = "fill", aliases = { "filled", "f" }, description = "If the cube should be filled", defValue = "false")
	private final boolean filled;

	@MythicField(name = "outline", aliases = {"onlyOutline", "o", "edge", "onlyEdge", "e"}, description = "If only the edge should be drawn", defValue = "false")
	private final boolean onlyOutline;

	@MythicField(name = "fromOrigin", aliases = { "origin" }, description = "If the location should be the origin", defValue = "false")
	private final boolean fromOrigin;

	@MythicField(name = "rotation", aliases = { "r" }, description = "The rotation of the cube, in the x,y,z format", defValue = "0,0,0")
	private final String rotationString;

	final MythicLineConfig mlc;
	// Per-call values written by getLocations and read by the helpers; each call overwrites the
	// values from the previous one.
	private double parsedX, parsedY, parsedZ;
	private int parsedPoints;
	private AbstractVector rotation;
	private AbstractLocation location;

	// Only raw option values and unresolved placeholders are read here; sizes, offsets and point
	// counts are resolved later, once per getLocations call.
	public RectangleTargeter(SkillExecutor manager, MythicLineConfig mlc) {
		super(manager, mlc);
		this.mlc = mlc;
		this.x = mlc.getPlaceholderDouble(new String[]{"x"}, 1);
		this.y = mlc.getPlaceholderDouble(new String[]{"y"}, 1);
		this.z = mlc.getPlaceholderDouble(new String[]{"z"}, 1);
		this.xOffset = mlc.getPlaceholderDouble(new String[]{"xOffset"}, 0);
		this.yOffset = mlc.getPlaceholderDouble(new String[]{"yOffset"}, 0);
		this.zOffset = mlc.getPlaceholderDouble(new String[]{"zOffset"}, 0);
		this.points = mlc.getPlaceholderInteger(new String[]{"points", "p", "density", "d"}, 10);
		this.filled = mlc.getBoolean(new String[]{"filled", "fill", "f"}, false);
		this.onlyOutline = mlc.getBoolean(new String[]{"onlyedge", "onlyoutline", "outline", "edge", "e", "o"}, false);
		this.fromOrigin = mlc.getBoolean(new String[]{"fromOrigin", "origin"}, false);
		this.rotationString = mlc.getString(new String[]{"rotation", "r"}, "0,0,0");
	}

	@Override
	public Collection<AbstractLocation> getLocations(SkillMetadata data) {
		AbstractLocation target = data.getCaster().getLocation();
		// With fromOrigin false the anchor is the caster's own location, not any current target;
		// with it true the skill origin is used.
		this.location = this.fromOrigin ? data.getOrigin().clone() : target.clone();
		this.location.add(this.xOffset.get(data), this.yOffset.get(data), this.zOffset.get(data));
		// The rotation is parsed on every call because each of its comma-separated parts may be a
		// placeholder that depends on the skill data.
		this.rotation = parseRotation(this.rotationString, data);
		this.parsedPoints = points.get(data);
		this.parsedX = x.get(data);
		this.parsedY = y.get(data);
		this.parsedZ = z.get(data);

		// Outline mode takes precedence, and the filled flag is never read on this path.
		if (this.onlyOutline)
			return getOutlineTargets();

		return getCuboidTargets();
	}

	List<AbstractLocation> getOutlineTargets() {
		List<AbstractLocation> targets = new ArrayList<>();

		// Dividing by points - 1 makes the last index land exactly on the far corner; for example
		// x = 4 with points = 5 gives a step of 1 and positions 0, 1, 2, 3, 4.
		double xStep = parsedX / (parsedPoints - 1);
		double yStep = parsedY / (parsedPoints - 1);
		double zStep = parsedZ / (parsedPoints - 1);

		// Each pass emits one point on each of the box's 12 edges, so the list holds 12 × points
		// entries, and corners appear more than once. The back and right edges run in reverse
		// (size minus offset), so the four bottom edges trace a loop, and likewise the four top
		// edges.
		for (int i = 0 ; i < parsedPoints ; i++) {
			double x = i * xStep;
			double y = i * yStep;
			double z = i * zStep;

			// front vert (z = 0)
			targets.add(rotateTargetPoint(new AbstractVector(x, 0, 0)));
			// back vert (z = rect.maxZ)
			targets.add(rotateTargetPoint(new AbstractVector(parsedX - x, 0, parsedZ)));
			// left vert (x = 0)
			targets.add(rotateTargetPoint(new AbstractVector(0, 0, z)));
			// right vert (x = rect.maxX)
			targets.add(rotateTargetPoint(new AbstractVector(parsedX, 0, parsedZ - z)));

			// front vert (z = 0)
			targets.add(rotateTargetPoint(new AbstractVector(x, parsedY, 0)));
			// back vert (z = rect.maxZ)
			targets.add(rotateTargetPoint(new AbstractVector(parsedX - x, parsedY, parsedZ)));
			// left vert (x = 0)
			targets.add(rotateTargetPoint(new AbstractVector(0, parsedY, z)));
			// right vert (x = rect.maxX)
			targets.add(rotateTargetPoint(new AbstractVector(parsedX, parsedY, parsedZ - z)));

			// vertical edges (z = 0)
			targets.add(rotateTargetPoint(new AbstractVector(0, y, 0)));
			targets.add(rotateTargetPoint(new AbstractVector(parsedX, y, 0)));
			// vertical edges (z = rect.maxZ)
			targets.add(rotateTargetPoint(new AbstractVector(0, y, parsedZ)));
			targets.add(rotateTargetPoint(new AbstractVector(parsedX, y, parsedZ)));
		}

		return targets;
	}

	List<AbstractLocation> getCuboidTargets() {
		List<AbstractLocation> targets = new ArrayList<>();

		// Unlike the outline, the step divides by points, so the last layer sits one step short of
		// the full size; x = 4 with points = 4 gives 0, 1, 2, 3 and never reaches 4.
		double xStep = parsedX / parsedPoints;
		double yStep = parsedY / parsedPoints;
		double zStep = parsedZ / parsedPoints;
		// The three loops visit points³ grid cells. When not filled, only cells on the outer faces
		// are kept; with points = 10 that keeps 1000 − 8³ = 488 cells.
		for (int x = 0 ; x < parsedPoints ; x++) {
			for (int y = 0 ; y < parsedPoints ; y++) {
				for (int z = 0 ; z < parsedPoints ; z++) {
					if (filled || isBorderPoint(x, y, z, parsedPoints)) {
						AbstractVector vector = new AbstractVector(x * xStep, y * yStep, z * zStep);
						targets.add(rotateTargetPoint(vector));
					}
				}
			}
		}

		return targets;
	}

	// Rotation is applied about the box's local corner (0,0,0), which maps to the anchor, so the
	// box pivots around the anchor and not its center. Degrees are converted to radians and
	// applied X, then Y, then Z; rotations do not commute, so changing this order changes the
	// result.
	AbstractLocation rotateTargetPoint(AbstractVector vector) {
		vector.rotateAroundX(Math.toRadians(this.rotation.getX()));
		vector.rotateAroundY(Math.toRadians(this.rotation.getY()));
		vector.rotateAroundZ(Math.toRadians(this.rotation.getZ()));
		return this.location.clone().add(vector);
	}

	// A cell is on the border when any index is at the first layer (0) or the last layer
	// (pointDensity − 1).
	boolean isBorderPoint(int x, int y, int z, int pointDensity) {
		return x == 0 || y == 0 || z == 0
			|| x == pointDensity - 1 || y == pointDensity - 1 || z == pointDensity - 1;
	}

	// Expects exactly three comma-separated parts, each resolved as an integer placeholder. If the
	// part count is wrong, an error is logged and all axes stay 0. If a NumberFormatException
	// occurs partway, axes already parsed keep their value; for example, "90,abc,0" leaves x = 90,
	// y = 0, z = 0.
	AbstractVector parseRotation(String rotationString, SkillMetadata data) {
		String[] split = rotationString.split(",");

		double x = 0;
		double y = 0;
		double z = 0;
		if (split.length == 3)
			try {
				x = PlaceholderInt.of(split[0]).get(data);
				y = PlaceholderInt.of(split[1]).get(data);
				z = PlaceholderInt.of(split[2]).get(data);
			} catch (NumberFormatException e) {
				MythicLogger.error("Invalid format for " + rotationString + " in " + this.mlc.getLine());
			}
		else
			MythicLogger.error("Invalid format for " + rotationString + " in " + this.mlc.getLine());

		return new AbstractVector(x, y, z);
	}
}
