// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
    public boolean isDone() {
        return false;
    }

    /**
     * Returns false and moves nothing here, unlike the server.
     */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return false;
    }
}
