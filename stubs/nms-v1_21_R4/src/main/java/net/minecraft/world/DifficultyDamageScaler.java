// Stand-in of the server's internals (v1_21_R4).
package net.minecraft.world;

public class DifficultyDamageScaler {
    public float b() {
        return 0.0F;
    }
}
