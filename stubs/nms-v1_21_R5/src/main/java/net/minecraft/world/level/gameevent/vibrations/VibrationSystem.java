// Stand-in of the server's internals (v1_21_R5).
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;

public interface VibrationSystem {
    VibrationSystem.a gI();

    VibrationSystem.d gJ();

    public class a {
        public a() {
        }
    }

    public class b {
        public b(VibrationSystem system) {
        }
    }

    public interface c {
        static void a(World level, VibrationSystem.a data, VibrationSystem.d user) {
        }
    }

    public interface d {
        int a();

        PositionSource b();

        boolean a(WorldServer level, BlockPosition pos, Holder<GameEvent> event, GameEvent.a context);

        void a(WorldServer level, BlockPosition pos, Holder<GameEvent> event, Entity entity, Entity projectileOwner, float distance);
    }
}
