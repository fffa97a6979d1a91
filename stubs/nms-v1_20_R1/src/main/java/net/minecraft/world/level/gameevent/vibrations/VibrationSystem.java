// Stand-in of the server's internals (v1_20_R1).
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;

public interface VibrationSystem {
    a gb();

    d gc();

    class a {
        public a() {
        }
    }

    class b {
        /**
         * Keeps no argument, unlike the server's class.
         */
        public b(VibrationSystem system) {
        }
    }

    class c {
        public static void a(World level, a data, d user) {
        }
    }

    interface d {
        int a();

        PositionSource b();

        boolean a(WorldServer level, BlockPosition pos, GameEvent event, GameEvent.a context);

        void a(WorldServer level, BlockPosition pos, GameEvent event, Entity source, Entity projectileOwner, float distance);
    }
}
