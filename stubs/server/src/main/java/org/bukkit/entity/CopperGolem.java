// Stand-in for the server API (org.bukkit.entity.CopperGolem): a copper golem and how its copper oxidizes.
package org.bukkit.entity;

import io.papermc.paper.world.WeatheringCopperState;

public interface CopperGolem extends Golem {

    WeatheringCopperState getWeatheringState();

    void setWeatheringState(WeatheringCopperState state);

    Oxidizing getOxidizing();

    void setOxidizing(Oxidizing oxidizing);

    /** When the golem's copper next ages: the default, never (waxed), or at a given game time. */
    interface Oxidizing {

        static Oxidizing unset() {
            return Unset.INSTANCE;
        }

        static Oxidizing waxed() {
            return Waxed.INSTANCE;
        }

        static Oxidizing atTime(long time) {
            return new AtTime(time);
        }

        final class Unset implements Oxidizing {

            private static final Unset INSTANCE = new Unset();

            private Unset() {
            }
        }

        final class Waxed implements Oxidizing {

            private static final Waxed INSTANCE = new Waxed();

            private Waxed() {
            }
        }

        final class AtTime implements Oxidizing {

            private final long time;

            private AtTime(long time) {
                this.time = time;
            }

            public long time() {
                return time;
            }
        }
    }
}
