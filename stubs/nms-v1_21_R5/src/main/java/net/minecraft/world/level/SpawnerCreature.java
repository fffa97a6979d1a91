// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.world.entity.EnumCreatureType;

public class SpawnerCreature {
    public static class d {
        public int a() {
            return 0;
        }

        public Map<EnumCreatureType, Integer> b() {
            return null;
        }
    }
}
