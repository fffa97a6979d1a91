// Stand-in of the server's internals (v1_20_R4).
package net.minecraft.world.level.gameevent.vibrations;

import net.minecraft.world.level.Level;

public interface VibrationSystem {
    Data gs();

    User gt();

    class Data {
        public Data() {
        }
    }

    class Listener {
        public Listener(VibrationSystem system) {
        }
    }

    interface User {
    }

    class Ticker {
        /**
         * Empty here; the server's ticker advances vibrations.
         */
        public static void tick(Level level, Data data, User user) {
        }
    }
}
