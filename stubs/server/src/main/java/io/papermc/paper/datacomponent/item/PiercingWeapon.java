// Stand-in for the server API (io.papermc.paper.datacomponent.item.PiercingWeapon): the piercing weapon component.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;

public record PiercingWeapon(boolean dealsKnockback, boolean dismounts, Key sound, Key hitSound) {

    public static Builder piercingWeapon() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<PiercingWeapon> {
        private boolean dealsKnockback = true;
        private boolean dismounts = false;
        private Key sound = null;
        private Key hitSound = null;

        Builder() {
        }

        public Builder dealsKnockback(boolean dealsKnockback) {
            this.dealsKnockback = dealsKnockback;
            return this;
        }

        public Builder dismounts(boolean dismounts) {
            this.dismounts = dismounts;
            return this;
        }

        public Builder sound(Key sound) {
            this.sound = sound;
            return this;
        }

        public Builder hitSound(Key hitSound) {
            this.hitSound = hitSound;
            return this;
        }

        @Override
        public PiercingWeapon build() {
            return new PiercingWeapon(dealsKnockback, dismounts, sound, hitSound);
        }
    }
}
