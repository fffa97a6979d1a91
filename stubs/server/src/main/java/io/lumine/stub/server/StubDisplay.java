// Stand-in for the server API (Display): a display entity with its transformation and looks.
package io.lumine.stub.server;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StubDisplay extends StubEntity implements Display {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;
    private int interpolationDelay;
    private int teleportDuration;
    private float viewRange = 1;
    private float shadowRadius;
    private float shadowStrength = 1;
    private float displayWidth;
    private float displayHeight;
    private Display.Billboard billboard = Display.Billboard.FIXED;
    private Color glowColorOverride;
    private Display.Brightness brightness;

    public StubDisplay(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public Transformation getTransformation() {
        return transformation;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        // Null is accepted and stored as given; the server rejects a null transformation.
        this.transformation = transformation;
    }

    @Override
    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    @Override
    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        this.interpolationDelay = ticks;
    }

    @Override
    public int getTeleportDuration() {
        return teleportDuration;
    }

    @Override
    public void setTeleportDuration(int duration) {
        this.teleportDuration = duration;
    }

    @Override
    public float getViewRange() {
        return viewRange;
    }

    @Override
    public void setViewRange(float range) {
        this.viewRange = range;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
    }

    @Override
    public float getShadowStrength() {
        return shadowStrength;
    }

    @Override
    public void setShadowStrength(float strength) {
        this.shadowStrength = strength;
    }

    @Override
    public float getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public void setDisplayWidth(float width) {
        this.displayWidth = width;
    }

    @Override
    public float getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public void setDisplayHeight(float height) {
        this.displayHeight = height;
    }

    @Override
    public Display.Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setBillboard(Display.Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public Color getGlowColorOverride() {
        return glowColorOverride;
    }

    @Override
    public void setGlowColorOverride(Color color) {
        this.glowColorOverride = color;
    }

    @Override
    public Display.Brightness getBrightness() {
        return brightness;
    }

    @Override
    public void setBrightness(Display.Brightness brightness) {
        this.brightness = brightness;
    }
}
