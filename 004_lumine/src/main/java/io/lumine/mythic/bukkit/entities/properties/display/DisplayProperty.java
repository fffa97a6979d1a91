/*
 * Turns the DisplayOptions section of a mob config into fixed settings for Bukkit display entities
 * and writes them onto an entity. The constructor parses every option once, including
 * comma-separated vectors, rotations and colors; on bad input it logs an error and falls back to
 * defaults instead of failing. applyProperties copies the stored values onto any Display entity.
 * Subclasses call it first, then add their own item or text settings.
 */
package io.lumine.mythic.bukkit.entities.properties.display;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.entities.properties.EntityPropertySet;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;

import org.bukkit.Color;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class DisplayProperty implements EntityPropertySet {

	private float viewRange;
	private float width;
	private float height;
	private float shadowRadius;
	private float shadowStrength;
	private Display.Billboard billboard;
	private int interpolationDelay;
	private int interpolationDuration;
	private int teleportDuration;
	private Transformation transformation;
	private Display.Brightness brightness = null;
	private Color colorOverride;

	public DisplayProperty(MythicConfig config) {
		// Keys below are read relative to this nested section, so 'ViewRange' here means
		// 'DisplayOptions.ViewRange'.
		MythicConfig displayOption = config.getNestedConfig("DisplayOptions");
		this.viewRange = displayOption.getFloat("ViewRange", 1);
		this.width = displayOption.getFloat("Width", 0);
		this.height = displayOption.getFloat("Height", 0);
		this.shadowRadius = displayOption.getFloat("ShadowRadius", 0);
		this.shadowStrength = displayOption.getFloat("ShadowStrength", 1);
		this.billboard = displayOption.getEnum("Billboard", Display.Billboard.class, Display.Billboard.FIXED);
		this.interpolationDelay = displayOption.getInt("InterpolationDelay", 0);
		this.interpolationDuration = displayOption.getInt("InterpolationDuration", 0);
		this.teleportDuration = displayOption.getInt("TeleportDuration", 0);

		Vector3f translation = new Vector3f();
		// Expects exactly 'x,y,z'. If an entry is bad or missing, the components parsed before it
		// keep their values, the rest stay zero, and only an error is logged.
		String[] trans = displayOption.getString("Translation", "0,0,0").split(",");
		try {
			translation.x = Float.parseFloat(trans[0]);
			translation.y = Float.parseFloat(trans[1]);
			translation.z = Float.parseFloat(trans[2]);
		} catch (Exception ex) {
			MythicLogger.errorGenericConfig(config, "Invalid Translation. Format must be 'DisplayOptions.Translation: x,y,z");
		}

		Vector3f scale = new Vector3f();
		// The 1,1,1 default applies only when the key is absent. A failed parse leaves the
		// unparsed axes at zero.
		String[] s = displayOption.getString("Scale", "1,1,1").split(",");
		try {
			scale.x = Float.parseFloat(s[0]);
			scale.y = Float.parseFloat(s[1]);
			scale.z = Float.parseFloat(s[2]);
		} catch (Exception ex) {
			MythicLogger.errorGenericConfig(config, "Invalid Scale. Format must be 'DisplayOptions.Scale: x,y,z");
		}

		Quaternionf leftRotation = new Quaternionf();
		String[] leftRot = displayOption.getString("LeftRotation", "0,0,0,1").split(",");
		try {
			// Three values are Euler angles in degrees, converted to radians and applied in Z, Y,
			// X order. For example, '0,90,0' gives y = 90 * PI / 180 = PI/2. Any other count is
			// read as a raw quaternion x,y,z,w.
			if (leftRot.length == 3) {
				float x = (float) (Float.parseFloat(leftRot[0]) * Math.PI) / 180;
				float y = (float) (Float.parseFloat(leftRot[1]) * Math.PI) / 180;
				float z = (float) (Float.parseFloat(leftRot[2]) * Math.PI) / 180;
				leftRotation.rotationZYX(z, y, x);
			} else {
				leftRotation.x = Float.parseFloat(leftRot[0]);
				leftRotation.y = Float.parseFloat(leftRot[1]);
				leftRotation.z = Float.parseFloat(leftRot[2]);
				leftRotation.w = Float.parseFloat(leftRot[3]);
			}
		} catch (Exception ex) {
			MythicLogger.errorGenericConfig(config, "Invalid LeftRotation. Format must be 'DisplayOptions.LeftRotation: x,y,z,w");
		}

		Quaternionf rightRotation = new Quaternionf();
		String[] rightRot = displayOption.getString("RightRotation", "0,0,0,1").split(",");
		try {
			// Follows the same three-or-four value rule as LeftRotation.
			if (rightRot.length == 3) {
				float x = (float) (Float.parseFloat(rightRot[0]) * Math.PI) / 180;
				float y = (float) (Float.parseFloat(rightRot[1]) * Math.PI) / 180;
				float z = (float) (Float.parseFloat(rightRot[2]) * Math.PI) / 180;
				rightRotation.rotationZYX(z, y, x);
			} else {
				rightRotation.x = Float.parseFloat(rightRot[0]);
				rightRotation.y = Float.parseFloat(rightRot[1]);
				rightRotation.z = Float.parseFloat(rightRot[2]);
				rightRotation.w = Float.parseFloat(rightRot[3]);
			}
		} catch (Exception ex) {
			MythicLogger.errorGenericConfig(config, "Invalid RightRotation. Format must be 'DisplayOptions.RightRotation: x,y,z,w");
		}

		// Built once, and the same Transformation object is passed to every entity this is applied
		// to.
		this.transformation = new Transformation(translation, leftRotation, scale, rightRotation);

		int blockLight = displayOption.getInt("BlockLight", 15);
		int skyLight = displayOption.getInt("SkyLight", 15);
		// Brightness is kept only if at least one level is non-negative. Each level is then
		// clamped into 0..15, so -1 becomes 0 and 20 becomes 15.
		if (blockLight >= 0 || skyLight >= 0) {
			this.brightness = new Display.Brightness(org.joml.Math.clamp(0, 15, blockLight), org.joml.Math.clamp(0, 15, skyLight));
		}


		String colorStr = displayOption.getString("ColorOverride", "0");
		// A comma means 'a,r,g,b' with alpha first, so '255,0,255,0' is opaque green. Fewer than
		// four parts, a non-number or a component Color rejects all give fully transparent black.
		if (colorStr.contains(",")) {
			try {
				String[] splitStr = colorStr.split(",");
				int a = Integer.parseInt(splitStr[0]);
				int r = Integer.parseInt(splitStr[1]);
				int g = Integer.parseInt(splitStr[2]);
				int b = Integer.parseInt(splitStr[3]);
				this.colorOverride = Color.fromARGB(a, r, g, b);
			} catch (Throwable ex) {
				this.colorOverride = Color.fromARGB(0);
				MythicLogger.errorGenericConfig(config, "Invalid ColorOverride (must be in 'a,r,g,b'): " + colorStr);
			}
		} else {
			// Without a comma, the value is one packed ARGB integer; the default '0' takes this
			// path.
			try {
				int a = Integer.parseInt(colorStr);
				this.colorOverride = Color.fromARGB(a);
			} catch (NumberFormatException ex) {
				this.colorOverride = Color.fromARGB(0);
				MythicLogger.errorGenericConfig(config, "Invalid ColorOverride (must be an integer): " + colorStr);
			}
		}
	}

	@Override
	public Entity applyProperties(Entity entity) {
		// Entities that are not displays pass through unchanged.
		if (entity instanceof Display display) {
			// Teleport duration is set only on servers at 1.20.2 or later.
			if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_20_2)) {
				display.setTeleportDuration(teleportDuration);
			}
			display.setViewRange(viewRange);
			display.setDisplayWidth(width);
			display.setDisplayHeight(height);
			display.setShadowRadius(shadowRadius);
			display.setShadowStrength(shadowStrength);
			display.setBillboard(billboard);
			display.setInterpolationDelay(interpolationDelay);
			display.setInterpolationDuration(interpolationDuration);
			display.setTransformation(transformation);
			display.setGlowColorOverride(colorOverride);

			// When both light levels were negative, no brightness is written and the entity keeps
			// its own.
			if (this.brightness != null) {
				display.setBrightness(brightness);
			}

			return entity;
		}

		return entity;
	}
}
