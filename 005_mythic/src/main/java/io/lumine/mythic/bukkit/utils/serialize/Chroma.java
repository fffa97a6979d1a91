/*
 * Immutable colour that packs red, green, blue and alpha into one int in RRGGBBAA order, with a
 * second RRGGBB int that leaves alpha out. Factories take a packed int, int or float channels, or
 * a string in hex, comma or dye-name form, and each one ends in one of the two constructors.
 * Channel accessors, equality and hashing all read the packed RGBA value. The converters choose
 * between the two ints, depending on whether the target can hold alpha and on the server version.
 */
package io.lumine.mythic.bukkit.utils.serialize;

import com.google.common.base.Preconditions;
import com.google.gson.JsonObject;

import io.lumine.mythic.bukkit.utils.adventure.text.format.TextColor;
import io.lumine.mythic.bukkit.utils.gson.GsonSerializable;
import io.lumine.mythic.bukkit.utils.gson.JsonBuilder;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.awt.Color;

import javax.annotation.Nonnull;

import org.bukkit.DyeColor;
import org.jetbrains.annotations.Range;

public class Chroma implements GsonSerializable {

    /**
     * RRGGBB without alpha. Used for hex strings, text colours and Bukkit colours before 1.19.4.
     */
    private final int rgb;
    /**
     * RRGGBBAA. The value behind the accessors, equals, hashCode and serialize.
     */
    private final int rgba;

    /**
     * Parses a signed decimal int, so colours whose red byte is 0x80 or more must be written as
     * negative numbers. Opaque red 0xFF0000FF is "-16776961"; "4278190335" throws
     * NumberFormatException.
     */
    public static Chroma deserialize(String element) {
        Preconditions.checkNotNull(element);
        var r = Integer.parseInt(element);
        return Chroma.of(r);
    }

    /**
     * The argument is RRGGBBAA, not ARGB: 0xFF0000FF is opaque red.
     */
    public static Chroma of(int rgba) {
        return new Chroma(rgba);
    }

    public static Chroma of(@Range(from = 0, to = 255) int r, @Range(from = 0, to = 255) int g,
            @Range(from = 0, to = 255) int b) {
        return new Chroma(r, g, b, 255);
    }

    public static Chroma of(@Range(from = 0, to = 255) int r, @Range(from = 0, to = 255) int g,
            @Range(from = 0, to = 255) int b, @Range(from = 0, to = 255) int a) {
        return new Chroma(r, g, b, a);
    }

    /**
     * Channels are scaled by 255 and truncated, so 0.5f gives 127, not 128.
     */
    public static Chroma of(float r, float g, float b) {
        return new Chroma((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), 255);
    }

    public static Chroma of(float r, float g, float b, float a) {
        return new Chroma((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    public static Chroma of(String input) {
        int r, g, b, a;
        if (input.startsWith("#")) {
            // Nine characters means #RRGGBBAA. It is parsed as a long so that a red byte of 0x80
            // or more does not overflow int parsing.
            if (input.length() == 9) {
                long val = Long.parseLong(input.substring(1), 16);
                r = (int) (val >> 24) & 0xFF;
                g = (int) (val >> 16) & 0xFF;
                b = (int) (val >> 8) & 0xFF;
                a = (int) (val) & 0xFF;
            } else {
                // Other hex forms go through Color.decode and get full alpha.
                var color = Color.decode(input);
                r = color.getRed();
                g = color.getGreen();
                b = color.getBlue();
                a = 0xFF;
            }
        } else if (input.contains(",")) {
            // Parts are not trimmed, so "255, 0, 0" fails on " 0". Fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            var rgb = input.split(",");
            r = Integer.parseInt(rgb[0]);
            g = Integer.parseInt(rgb[1]);
            b = Integer.parseInt(rgb[2]);
            if (rgb.length > 3) {
                a = Integer.parseInt(rgb[3]);
            } else {
                a = 0xFF;
            }
        } else {
            // Matches the dye name without regard to case; an unknown name throws
            // IllegalArgumentException. Alpha is read from the Bukkit colour only from 1.19.4,
            // when it gained alpha.
            var dColor = DyeColor.valueOf(input.toUpperCase());
            var color = dColor.getFireworkColor();
            r = color.getRed();
            g = color.getGreen();
            b = color.getBlue();
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) {
                a = color.getAlpha();
            } else {
                a = 0xFF;
            }
        }

        return Chroma.of(r, g, b, a);
    }

    private Chroma(int rgba) {
        this.rgba = rgba;
        // The unsigned shift drops the alpha byte: 0x11223344 gives rgb 0x112233.
        this.rgb = (rgba >>> 8) & 0x00FFFFFF;
    }

    private Chroma(int r, int g, int b, int a) {
        this.rgba = (r & 0xFF) << 24 |
                (g & 0xFF) << 16 |
                (b & 0xFF) << 8 |
                (a & 0xFF);

        this.rgb = (r & 0xFF) << 16 |
                (g & 0xFF) << 8 |
                (b & 0xFF);
    }

    public int value() {
        return this.rgba;
    }

    public int red() {
        // The mask after the signed shift removes sign extension, so red is 0 to 255 even when the
        // packed value is negative.
        return (this.value() >> 24) & 0xFF;
    }

    public int green() {
        return (this.value() >> 16) & 0xFF;
    }

    public int blue() {
        return (this.value() >> 8) & 0xFF;
    }

    public int alpha() {
        return this.value() & 0xFF;
    }

    public org.bukkit.Color toBukkitColor() {
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_19_4)) {
            // Reorders the bytes to ARGB for fromARGB. On older servers only rgb is passed and
            // alpha is lost.
            int argb = (this.alpha() & 0xFF) << 24 |
                    (this.red() & 0xFF) << 16 |
                    (this.green() & 0xFF) << 8 |
                    (this.blue() & 0xFF);
            return org.bukkit.Color.fromARGB(argb);
        } else {
            return org.bukkit.Color.fromRGB(this.rgb);
        }
    }

    public DyeColor toBukkitDyeColor() {
        // DyeColor.getByColor returns null unless a dye's colour matches exactly.
        return DyeColor.getByColor(this.toBukkitColor());
    }

    public TextColor toComponentColor() {
        return TextColor.color(this.rgb);
    }

    public String toHexString() {
        // Lower-case hex with no alpha, for example #ff0000.
        return String.format("#%06x", this.rgb);
    }

    public String toAlphaHexString() {
        // The eight-digit form is read back by of(String) through its nine-character branch.
        return String.format("#%08x", this.value());
    }

    public Chroma blend(Chroma with, float i) {
        // t is clamped to 0 to 1 and each channel is interpolated and rounded. Blending opaque
        // black toward white at 0.5 gives 0 + 0.5 × 255 = 127.5, rounded to 128.
        final float clampedT = Math.min(1, Math.max(0, i));
        final int ar = this.red();
        final int ag = this.green();
        final int ab = this.blue();
        final int aa = this.alpha();
        final int br = with.red();
        final int bg = with.green();
        final int bb = with.blue();
        final int ba = with.alpha();
        return Chroma.of(
                Math.round(ar + clampedT * (br - ar)),
                Math.round(ag + clampedT * (bg - ag)),
                Math.round(ab + clampedT * (bb - ab)),
                Math.round(aa + clampedT * (ba - aa)));
    }

    @Override
    @Nonnull
    public JsonObject serialize() {
        // Writes the packed RGBA as a signed int, not the string form that deserialize parses.
        return JsonBuilder.object()
                .add("color", this.rgba)
                .build();
    }

    public String serializeShortForm() {
        return String.format("#%08x", this.value());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Chroma))
            return false;
        final Chroma other = (Chroma) o;
        // Comparing all four channels is the same as comparing rgba, which keeps equals consistent
        // with hashCode.
        return Double.compare(this.red(), other.red()) == 0
                && Double.compare(this.green(), other.green()) == 0
                && Double.compare(this.blue(), other.blue()) == 0
                && Double.compare(this.alpha(), other.alpha()) == 0;
    }

    @Override
    public int hashCode() {
        return this.value();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Chroma(r=").append(this.red());
        sb.append(", g=").append(this.green());
        sb.append(", b=").append(this.blue());
        sb.append(", a=").append(this.alpha());
        return sb.append(')').toString();
    }
}
