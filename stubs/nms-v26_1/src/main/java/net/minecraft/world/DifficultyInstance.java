// Stand-in of the server's internals (v26_1).
package net.minecraft.world;

public class DifficultyInstance {
    /**
     * Always 0 here.
     */
    public float getEffectiveDifficulty() { return 0.0F; }
}
