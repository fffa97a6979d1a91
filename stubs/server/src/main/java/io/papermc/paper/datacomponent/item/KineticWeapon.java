// Stand-in for the server API (io.papermc.paper.datacomponent.item.KineticWeapon): the kinetic weapon component: a charging weapon and its conditions.
package io.papermc.paper.datacomponent.item;

import net.kyori.adventure.key.Key;

public record KineticWeapon(int contactCooldownTicks, int delayTicks, float forwardMovement, float damageMultiplier, Key sound, Key hitSound, Condition damageConditions, Condition knockbackConditions, Condition dismountConditions) {

    public static Builder kineticWeapon() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<KineticWeapon> {
        private int contactCooldownTicks = 10;
        private int delayTicks = 0;
        private float forwardMovement = 0f;
        private float damageMultiplier = 1f;
        private Key sound = null;
        private Key hitSound = null;
        private Condition damageConditions = null;
        private Condition knockbackConditions = null;
        private Condition dismountConditions = null;

        Builder() {
        }

        public Builder contactCooldownTicks(int contactCooldownTicks) {
            this.contactCooldownTicks = contactCooldownTicks;
            return this;
        }

        public Builder delayTicks(int delayTicks) {
            this.delayTicks = delayTicks;
            return this;
        }

        public Builder forwardMovement(float forwardMovement) {
            this.forwardMovement = forwardMovement;
            return this;
        }

        public Builder damageMultiplier(float damageMultiplier) {
            this.damageMultiplier = damageMultiplier;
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

        public Builder damageConditions(Condition damageConditions) {
            this.damageConditions = damageConditions;
            return this;
        }

        public Builder knockbackConditions(Condition knockbackConditions) {
            this.knockbackConditions = knockbackConditions;
            return this;
        }

        public Builder dismountConditions(Condition dismountConditions) {
            this.dismountConditions = dismountConditions;
            return this;
        }

        @Override
        public KineticWeapon build() {
            return new KineticWeapon(contactCooldownTicks, delayTicks, forwardMovement, damageMultiplier, sound, hitSound, damageConditions, knockbackConditions, dismountConditions);
        }
    }

    public static Condition condition(int maxDurationTicks, float minSpeed, float minRelativeSpeed) {
        return new Condition(maxDurationTicks, minSpeed, minRelativeSpeed);
    }

    public record Condition(int maxDurationTicks, float minSpeed, float minRelativeSpeed) {
    }
}
