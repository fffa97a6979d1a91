package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;
import com.google.gson.JsonObject;

import io.lumine.mythic.bukkit.utils.gson.GsonSerializable;
import io.lumine.mythic.bukkit.utils.gson.JsonBuilder;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Color;
import org.bukkit.DyeColor;

public class Chroma implements GsonSerializable {
	
	/**
	 * Largest possible RGB distance, from black to white: sqrt(3 * 255^2) = sqrt(195075), about
	 * 441.67. Used to scale distances into a 0..1 similarity.
	 */
	private static final double MAX_EUCLIDEAN_DISTANCE = Math.sqrt(195075); // (255-0)^2 + (255-0)^2 + (255-0)^2
	
	// Serialization
	public static Chroma deserialize(String element) {
		Preconditions.checkNotNull(element);
		// Unpacks the 0xRRGGBBAA value written by serialize(), keeping alpha.
		int rgba = Integer.parseInt(element);
		return Chroma.of((rgba >> 24) & 0xFF, (rgba >> 16) & 0xFF, (rgba >> 8) & 0xFF, rgba & 0xFF);
	}
	
	// Static Creators
	public static Chroma of(int rgba) {
		return new Chroma(rgba);
	}
	
	public static Chroma of(int r, int g, int b) {
		return new Chroma(r, g, b, 0xFF);
	}
	
	public static Chroma of(int r, int g, int b, int a) {
		return new Chroma(r, g, b, a);
	}
	
	public static Chroma of(float r, float g, float b) {
		return new Chroma((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), 0xFF);
	}
	
	public static Chroma of(float r, float g, float b, float a) {
		return new Chroma((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
	}
	
	public static Chroma of(DyeColor dyeColor) {
		return of(dyeColor.getColor());
	}
	
	public static Chroma of(Color bukkitColor) {
		int red   = (bukkitColor.asRGB() >> 16) & 0xFF;
		int green = (bukkitColor.asRGB() >> 8) & 0xFF;
		int blue  = bukkitColor.asRGB() & 0xFF;
		return of(red, green, blue);
	}

	public static Chroma of(String input) {
		int r, g, b, a;

		if (input.startsWith("#")) {
			// Nine characters means '#' plus eight hex digits in RRGGBBAA order. A long is used
			// because such values can exceed Integer.MAX_VALUE.
			if (input.length() == 9) {
				// Handle RGBA format
				long val = Long.parseLong(input.substring(1), 16);
				r = (int) (val >> 24) & 0xFF;
				g = (int) (val >> 16) & 0xFF;
				b = (int) (val >> 8) & 0xFF;
				a = (int) val & 0xFF;
			} else {
				// Handle RGB format
				var color = java.awt.Color.decode(input);
				r = color.getRed();
				g = color.getGreen();
				b = color.getBlue();
				a = 0xFF;
			}
		} else if (input.contains(",")) {
			String[] rgb = input.split(",");
			// Fewer than three parts throws ArrayIndexOutOfBoundsException; only the alpha part is
			// trimmed, so spaces around r, g, b fail parsing.
			r = Integer.parseInt(rgb[0]);
			g = Integer.parseInt(rgb[1]);
			b = Integer.parseInt(rgb[2]);

			if (rgb.length > 3) {
				float alpha = Float.parseFloat(rgb[3].trim());
				// Alpha strictly between 0 and 1 is read as a fraction, e.g. 0.5 gives 127; other
				// values are taken as 0..255, so "1" means 1, not opaque.
				if (alpha > 0 && alpha < 1) {
					a = (int) (alpha * 255);
				} else {
					a = (int) alpha;
				}
			} else {
				a = 255;
			}
		} else {
			// First, check if it's a numeric representation
			var maybeInt = Numbers.parseIntegerOpt(input);
			if (maybeInt.isPresent()) {
				return of(maybeInt.get());
			} else {
				// Assume it's a Bukkit DyeColor
				var dColor = DyeColor.valueOf(input.toUpperCase());
				var color = dColor.getFireworkColor();
				r = color.getRed();
				g = color.getGreen();
				b = color.getBlue();
				// Alpha is read from the firework color only on 1.19.4 and later; earlier versions
				// use opaque.
				a = ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4) ? color.getAlpha() : 0xFF;
			}
		}

		return Chroma.of(r, g, b, a);
	}
	
	// -----------------------------------------------------
	// Member Declaration
	// -----------------------------------------------------
	private final int rgb, rgba;
	
	/**
	 * Treats the argument as 0xRRGGBB and discards its top byte, so every color built here is
	 * fully opaque.
	 */
	private Chroma(int minecraftRGB) {
		// RGB is given, A is fully opaque
		int r = (minecraftRGB >> 16) & 0xFF;
		int g = (minecraftRGB >> 8) & 0xFF;
		int b = minecraftRGB & 0xFF;
		int a = 0xFF;
		
		// Stored as 0xRRGGBBAA, with alpha in the lowest byte. Example: 0x112233 becomes
		// 0x112233FF.
		this.rgba = (r << 24) | (g << 16) | (b << 8) | a;
		this.rgb = (r << 16) | (g << 8) | b;
	}
	
	private Chroma(int r, int g, int b, int a) {
		// Each component is masked to 8 bits, so out-of-range input wraps instead of clamping,
		// e.g. 256 becomes 0.
		this.rgba = (r & 0xFF) << 24 | (g & 0xFF) << 16 | (b & 0xFF) << 8 | (a & 0xFF);
		this.rgb = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}
	
	public Chroma(int r, int g, int b, float alpha) {
		// Clamp alpha between 0 and 1
		if (alpha < 0)
			alpha = 0;
		if (alpha > 1)
			alpha = 1;
		
		// Convert alpha to 0-255
		int a = ((int) (alpha * 255f)) & 0xFF;
		
		this.rgba = (r & 0xFF) << 24 | (g & 0xFF) << 16 | (b & 0xFF) << 8 | (a & 0xFF);
		this.rgb = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}
	
	// -----------------------------------------------------
	// Getters
	// -----------------------------------------------------
	public int value() {
		return this.rgba;
	}
	
	public int red() {
		return (this.value() >> 24) & 0xFF;
	}
	
	public int green() {
		return (this.value() >> 16) & 0xFF;
	}
	
	public int blue() {
		return (this.value() >> 8) & 0xFF;
	}
	
	public int alpha() {
		return (this.value()) & 0xFF;
	}
	
	// -----------------------------------------------------
	// Color Conversion (Bukkit)
	// -----------------------------------------------------
	public Color toBukkitColor() {
		if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) { // Supports ARGB with alpha
			// Bukkit expects ARGB, so alpha moves from the low byte to the top byte.
			int argb = ((alpha() & 0xFF) << 24) | ((red() & 0xFF) << 16) | ((green() & 0xFF) << 8) | (blue() & 0xFF);
			return Color.fromARGB(argb);
		} else {
			return Color.fromRGB(this.rgb); // Fallback, no alpha support
		}
	}
	
	public Color toSolidBukkitColor() {
		return Color.fromRGB(this.rgb);
	}
	
	public DyeColor toBukkitDyeColor() {
		return DyeColor.getByColor(toSolidBukkitColor());
	}
	
	// -----------------------------------------------------
	// Color Conversion (Adventure)
	// -----------------------------------------------------
	public TextColor toComponentColor() {
		return TextColor.color(this.rgb);
	}
	
	// -----------------------------------------------------
	// Color Conversion (Miscellaneous)
	// -----------------------------------------------------
	public String toHexString() {
		// Lowercase hex without alpha, e.g. #ff0000.
		return String.format("#%06x", this.rgb);
	}
	
	public String toAlphaHexString() {
		return String.format("#%08x", this.value());
	}
	
	// -----------------------------------------------------
	// Vector Operations
	// -----------------------------------------------------
	/**
	 * Determine a middle point representing the two colors.
	 * @param with the color to blend towards.
	 * @param i the ratio of how close the midpoint should be to the other color.
	 * @return the blended color.
	 */
	public Chroma blend(Chroma with, float i) {
		// Clamp 'i' between 0 and 1 to ensure valid range
        float clampedT = Math.min(1.0f, Math.max(0.0f, i));

        // Extract individual color components
        int ar = this.red();
        int ag = this.green();
        int ab = this.blue();
        int aa = this.alpha();

        int br = with.red();
        int bg = with.green();
        int bb = with.blue();
        int ba = with.alpha();

        // Perform linear interpolation for each component
        return of(
            Math.round(ar + clampedT * (br - ar)),
            Math.round(ag + clampedT * (bg - ag)),
            Math.round(ab + clampedT * (bb - ab)),
            Math.round(aa + clampedT * (ba - aa))
        );
	}
	
	/**
	 * Determine how far these colors are from one another
	 * through a 3d euclidean distance.
	 * @param other the other chroma.
	 * @return the distance between the two colors.
	 */
	public double getDistance(Chroma other) {
        // Alpha is ignored, so colors that differ only in alpha have distance 0.
        int rDiff = this.red() - other.red();
        int gDiff = this.green() - other.green();
        int bDiff = this.blue() - other.blue();

        return Math.sqrt(rDiff * rDiff + gDiff * gDiff + bDiff * bDiff);
    }
	
	/**
	 * Determine how far these colors are from one another
	 * as the sum of the absolute component differences.
	 * @param other the other chroma.
	 * @return the total difference between the two colors.
	 */
	public int getDifference(Chroma other) {
        int rDiff = Math.abs(this.red() - other.red());
        int gDiff = Math.abs(this.green() - other.green());
        int bDiff = Math.abs(this.blue() - other.blue());
        
        return rDiff + gDiff + bDiff;
    }
	
	/**
	 * Determine a middle point representing the two colors, with a limited 
	 * amount of movement towards the destination.
	 * @param with the color to blend towards.
	 * @param maxDifference the maximum total difference this color may move.
	 * @return the blended color.
	 */
	public Chroma constrainedBlend(Chroma with, int maxDifference) {
		var totalDifference = getDifference(with);
		
		float i = 1;
		if (totalDifference > maxDifference) {
			// Scales the step so the summed RGB change is at most maxDifference. Example: a total
			// difference of 300 with a limit of 60 gives i = 0.2.
			i = ((float) maxDifference / totalDifference);
		}
		
		// Clamp 'i' between 0 and 1 to ensure valid range
        float clampedT = Math.min(1.0f, Math.max(0.0f, i));

        // Extract individual color components
        int ar = this.red();
        int ag = this.green();
        int ab = this.blue();
        int aa = this.alpha();

        int br = with.red();
        int bg = with.green();
        int bb = with.blue();
        int ba = with.alpha();

        // Perform linear interpolation for each component
        return of(
            Math.round(ar + clampedT * (br - ar)),
            Math.round(ag + clampedT * (bg - ag)),
            Math.round(ab + clampedT * (bb - ab)),
            Math.round(aa + clampedT * (ba - aa))
        );
	}

	/**
	 * Determine the nearest chroma based on the provided
	 * collection of colors.
	 * @param chromas the collection of colors.
	 * @return the nearest chroma color within the collection.
	 */
	public Chroma nearest(Collection<Chroma> chromas) {
        // Returns null for an empty collection; on a tie the first matching element wins.
        double minDifference = Double.MAX_VALUE;
        Chroma nearestChroma = null;

        for (Chroma otherChroma : chromas) {
            double diff = this.getDistance(otherChroma);
            if (diff < minDifference) {
                minDifference = diff;
                nearestChroma = otherChroma;
            }
        }

        return nearestChroma;
	}
	
	/**
	 * Determine the nearest dye towards the provided color.
	 * @param target the target color to blend towards.
	 * @return the dye blend closest to the target.
	 */
	public DyeColor bestDyeTowards(Chroma target) {
        Dyes bestDye = null;
        Chroma bestBlend = null;
        double smallestDifference = Double.MAX_VALUE;

        for (Dyes dye : Dyes.collection()) {
            // With a ratio of 1 the blend equals the dye's blending color, so this picks the dye
            // whose blending color lies nearest the target.
            Chroma blendedColor = this.blend(dye.getBlendingColor(), 1);
            double newDifference = blendedColor.getDistance(target);

            if (newDifference < smallestDifference) {
                smallestDifference = newDifference;
                bestDye = dye;
                bestBlend = blendedColor;
            }
        }

        return bestDye.getDyeColor();
	}
	
	/**
	 * Determine the best movement towards the provided color.
	 * @param targetColor the target color to blend towards.
	 * @param threshold the threshold of similarity from 0-1 to stop at.
	 * @param maxIterations the maximum number of dyes to apply.
	 * @return the dye blends with quantity closest to the target.
	 */
	public Map<DyeColor, Integer> getDyesTowards(Chroma targetColor, double threshold, int maxIterations) {
		HashMap<DyeColor, Integer> result = new HashMap<>();
		
		// Check if they're already equivalent
		double currentDifference = this.getDistance(targetColor);
		// Distance ignores alpha, so an alpha-only difference returns no dyes.
		if (currentDifference <= 0) {
			return result;
		}
		
		// Find the nearest blend needed
        Chroma currentColor = this;
		for (int i = 0; i < maxIterations; i++) {
			Dyes bestDye = null;
			Chroma bestBlend = null;
			double smallestDifference = Double.MAX_VALUE;

			// Iterate through all dyes and find the one that gets us closest to the target
			for (Dyes dye : Dyes.collection()) {
				// Each step moves halfway toward one dye's blending color and keeps the greedy
				// best; the same dye may be chosen repeatedly and is counted.
				Chroma blendedColor = currentColor.blend(dye.getBlendingColor(), .5f);
				double newDifference = blendedColor.getDistance(targetColor);

				if (newDifference < smallestDifference) {
					smallestDifference = newDifference;
					bestDye = dye;
					bestBlend = blendedColor;
				}
			}
			
			// Unable to find dye
			if (bestDye == null) {
				break;
			}
			
			// Adjust current color
			currentColor = bestBlend;

			// Add the best dye to the result
			result.put(bestDye.getDyeColor(), result.getOrDefault(bestDye.getDyeColor(), 0) + 1);

			// Check if we've reached the threshold
			double similarity = 1 - (smallestDifference / MAX_EUCLIDEAN_DISTANCE); // Normalize similarity to a 0->1 range
			if (similarity >= threshold) {
				break;
			}
		}

		return result;
	}
	
	// -----------------------------------------------------
	// Serialization
	// -----------------------------------------------------
	@Override
	@Nonnull
	public JsonObject serialize() {
		return JsonBuilder.object()
				.add("color", this.rgba)
				.build();
	}
	
	public String serializeShortForm() {
		return String.format("#%08x", this.value());
	}
	
	// -----------------------------------------------------
	// Miscellaneous
	// -----------------------------------------------------
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Chroma))
			return false;
		final Chroma other = (Chroma) o;
		
		// Compares the four 8-bit components, which matches comparing rgba, so it agrees with
		// hashCode.
		return Double.compare(this.red(), other.red()) == 0
				&& Double.compare(this.green(), other.green()) == 0
				&& Double.compare(this.blue(), other.blue()) == 0
				&& Double.compare(this.alpha(), other.alpha()) == 0;
	}
	
	@Override
	public int hashCode() {
		return this.rgba;
	}
	
	@Override
	public String toString() {
		return "Chroma(r=" + red() + ", g=" + green() + ", b=" + blue() + ", a=" + alpha() + ")";
	}
	
	// -----------------------------------------------------
	// Presets
	// -----------------------------------------------------
	public enum Dyes {
		/**
		 * The first color is used by no method in this class; only the second, the blending color,
		 * drives the dye search.
		 */
		WHITE(Chroma.of("#F9FFFE"), Chroma.of("#FFFFFE"), DyeColor.WHITE),
		LIGHT_GRAY(Chroma.of("#9D9D97"), Chroma.of("#AAAAAA"), DyeColor.LIGHT_GRAY),
		GRAY(Chroma.of("#474F52"), Chroma.of("#666666"), DyeColor.GRAY),
		BLACK(Chroma.of("#1D1D21"), Chroma.of("#000000"), DyeColor.BLACK),
		BROWN(Chroma.of("#835432"), Chroma.of("#8B4513"), DyeColor.BROWN),
		RED(Chroma.of("#B02E26"), Chroma.of("#FF0000"), DyeColor.RED),
		ORANGE(Chroma.of("#F9801D"), Chroma.of("#FFA500"), DyeColor.ORANGE),
		YELLOW(Chroma.of("#FED83D"), Chroma.of("#FFFF00"), DyeColor.YELLOW),
		LIME(Chroma.of("#80C71F"), Chroma.of("#00FF00"), DyeColor.LIME),
		GREEN(Chroma.of("#5E7C16"), Chroma.of("#008000"), DyeColor.GREEN),
		CYAN(Chroma.of("#169C9C"), Chroma.of("#00FFFF"), DyeColor.CYAN),
		LIGHT_BLUE(Chroma.of("#3AB3DA"), Chroma.of("#ADD8E6"), DyeColor.LIGHT_BLUE),
		BLUE(Chroma.of("#3C44AA"), Chroma.of("#0000FF"), DyeColor.BLUE),
		PURPLE(Chroma.of("#8932B8"), Chroma.of("#800080"), DyeColor.PURPLE),
		MAGENTA(Chroma.of("#C74EBD"), Chroma.of("#FF00FF"), DyeColor.MAGENTA),
		PINK(Chroma.of("#F38BAA"), Chroma.of("#FFC0CB"), DyeColor.PINK);

		private final Chroma color;
		private final Chroma blendingColor;
		private final DyeColor dyeColor;

		Dyes(Chroma color, Chroma blendingColor, DyeColor dyeColor) {
			this.color = color;
			this.blendingColor = blendingColor;
			this.dyeColor = dyeColor;
		}

		public static List<Dyes> collection() {
			return Collections.unmodifiableList(Arrays.asList(Dyes.values()));
		}

		public Chroma getColor() {
			return color;
		}

		public Chroma getBlendingColor() {
			return blendingColor;
		}

		public DyeColor getDyeColor() {
			return dyeColor;
		}

	}

}
