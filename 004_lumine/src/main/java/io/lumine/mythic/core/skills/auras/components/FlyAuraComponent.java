/*
 * Grants a player holder flight for the aura's duration: start records whether the player could
 * already fly, enables flight and puts them in the air, and stop lands them and restores that
 * recorded permission.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

public class FlyAuraComponent implements AuraComponent {

    private final Aura.AuraTracker tracker;
    /**
     * Set only when start found a player; stays null for other holders, making stop a no-op.
     */
    private AbstractPlayer target;
    private boolean couldFly;

    public FlyAuraComponent(Aura.AuraTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty() || !maybeEntity.get().isPlayer()) return;

        this.target = maybeEntity.get().asPlayer();
        this.couldFly = this.target.getAllowFlight();

        this.target.setAllowFlight(true);
        this.target.setFlying(true);
    }

    @Override
    public void auraStop() {
        if (this.target == null) return;

        this.target.setFlying(false);
        // Restoring the saved flag rather than false keeps flight for players who had it before
        // the aura.
        this.target.setAllowFlight(this.couldFly);
    }

    @MythicAuraComponent(
            name = "fly",
            aliases = "flight",
            description = "Enables flight while the aura is active"
    )
    public static class Factory implements AuraComponentFactory {

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new FlyAuraComponent(tracker);
        }
    }
}
