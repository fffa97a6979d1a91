/*
 * Plain mutable holder for an aura's saved state (id, caster, stacks, charges, remaining and
 * starting durations), with public fields and a constructor that sets only the id.
 */
package io.lumine.mythic.core.skills.auras;

/**
 * Persisted aura state, stored under {@link #METADATA_KEY}.
 */
public class AuraPersistenceData {
    public static final String METADATA_KEY = "aura-persist";

    public String id;
    public String casterUuid;
    public int stacks;
    public int chargesRemaining;
    public int ticksRemaining;
    public int startCharges;
    public int startDuration;

    public AuraPersistenceData() {
    }

    public AuraPersistenceData(String id) {
        this.id = id;
    }
}
