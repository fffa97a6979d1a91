// Stand-in of the server's internals (v26_3).
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public interface VibrationSystem {
    class Data {
        public Data() { }
    }

    interface User {
        boolean canReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, GameEvent.Context context);
        void onReceiveVibration(ServerLevel level, BlockPos pos, Holder<GameEvent> event, Entity sourceEntity, Entity projectileOwner, float distance);
    }

    class Listener {
        public Listener(VibrationSystem system) { }
    }

    class Ticker {
        public static void tick(Level level, Data data, User user) { }
    }
}
