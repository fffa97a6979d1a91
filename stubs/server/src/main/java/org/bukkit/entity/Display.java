// Stand-in for the server API (org.bukkit.entity.Display): a display entity (block, item or text) with its transformation and looks.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    int getInterpolationDuration();

    void setInterpolationDuration(int duration);

    int getInterpolationDelay();

    void setInterpolationDelay(int ticks);

    int getTeleportDuration();

    void setTeleportDuration(int duration);

    float getViewRange();

    void setViewRange(float range);

    float getShadowRadius();

    void setShadowRadius(float radius);

    float getShadowStrength();

    void setShadowStrength(float strength);

    float getDisplayWidth();

    void setDisplayWidth(float width);

    float getDisplayHeight();

    void setDisplayHeight(float height);

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    Color getGlowColorOverride();

    void setGlowColorOverride(Color color);

    Brightness getBrightness();

    void setBrightness(Brightness brightness);

    enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER;
    }

    /** A block and sky light level, each 0 to 15. */
    final class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels must be between 0 and 15");
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Brightness && ((Brightness) obj).blockLight == blockLight && ((Brightness) obj).skyLight == skyLight;
        }

        @Override
        public int hashCode() {
            return blockLight * 16 + skyLight;
        }
    }
}
