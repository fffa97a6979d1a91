// Stand-in for the server API (io.papermc.paper.datacomponent.item.Weapon): the weapon component.
package io.papermc.paper.datacomponent.item;



public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {

    public static Builder weapon() {
        return new Builder();
    }

    public static final class Builder implements io.papermc.paper.datacomponent.DataComponentBuilder<Weapon> {
        private int itemDamagePerAttack = 1;
        private float disableBlockingForSeconds = 0f;

        Builder() {
        }

        public Builder itemDamagePerAttack(int itemDamagePerAttack) {
            this.itemDamagePerAttack = itemDamagePerAttack;
            return this;
        }

        public Builder disableBlockingForSeconds(float disableBlockingForSeconds) {
            this.disableBlockingForSeconds = disableBlockingForSeconds;
            return this;
        }

        @Override
        public Weapon build() {
            return new Weapon(itemDamagePerAttack, disableBlockingForSeconds);
        }
    }
}
