// Stand-in of the server's internals (v1_21_R7).
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.PositionSource;

public interface VibrationSystem {

    public static class a {
        public a() {
        }
    }

    public static class b {
        public b(VibrationSystem arg0) {
        }
    }

    public interface c {
        static void a(World arg0, VibrationSystem.a arg1, VibrationSystem.d arg2) {
        }
    }

    public interface d {
        int a();
        PositionSource b();
        boolean a(WorldServer arg0, BlockPosition arg1, Holder<GameEvent> arg2, GameEvent.a arg3);
        void a(WorldServer arg0, BlockPosition arg1, Holder<GameEvent> arg2, Entity arg3, Entity arg4, float arg5);
    }
}
