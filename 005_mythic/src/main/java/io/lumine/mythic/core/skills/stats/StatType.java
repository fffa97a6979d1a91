/*
 * Abstract base for a stat identified by its key, which also serves as its config property node.
 * Subclasses supply load and isApplicable; initialize stores the executor and runs load at most
 * once per instance. Resources passed to bind are held in a TerminableRegistry and released
 * together by close. getStat returns a player's current value from their StatRegistry and 0 for
 * any other entity.
 */
package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.players.PlayerData;

public abstract class StatType implements PropertyHolder, Terminable, TerminableConsumer {
    private static final StringProp DISPLAY = Property.String(Scope.STATS, "Display", "");
    private static final StringProp FORMULA = Property.String(Scope.STATS, "Formula", "");
    private static final StringProp FORMULA_KEY = Property.String(Scope.STATS, "FormulaKey", (String) null);
    private static final DoubleProp BASE_VALUE = Property.Double(Scope.STATS, "BaseValue", 0.0D);
    private final TerminableRegistry registry = TerminableRegistry.create();
    private StatExecutor manager;
    private final String key;
    private final String formulaKey;
    /**
     * Guards initialize so load runs once per instance.
     */
    private boolean initialized = false;

    public void initialize(StatExecutor manager) {
        // A repeated call returns at once and keeps the first manager.
        if (this.initialized) {
            return;
        }

        // The manager is stored before load runs, so load can reach it through getManager.
        this.manager = manager;
        this.load(manager);
        this.initialized = true;
    }

    protected abstract void load(StatExecutor manager);

    public abstract boolean isApplicable(AbstractEntity entity);

    public double getStat(AbstractEntity entity) {
        // Only players are read here; every non-player entity yields 0.
        if (entity.isPlayer()) {
            PlayerData profile = MythicBukkit.inst().getPlayerManager().getProfile(entity.asPlayer());
            StatRegistry stats = profile.getStats();
            return stats.get(this);
        } else {
            return 0.0D;
        }
    }

    public String getDisplay() {
        // Returns the key, not the Display setting.
        return this.key;
    }

    /**
     * The BaseValue setting, 0 when it is absent, unless a subclass overrides this; StatMap copies
     * this value as its base.
     */
    public double getBaseValue() {
        // Read through this holder, so the value comes from this stat's own node.
        return BASE_VALUE.get(this);
    }

    public String getPropertyNode() {
        return this.key;
    }

    public <T extends AutoCloseable> T bind(T binding) {
        // The binding is added to the registry and handed back unchanged, so it can be bound
        // inline.
        this.registry.accept((Terminable) binding);

        return binding;
    }

    public void close() throws Exception {
        // Terminating the registry closes every binding added through bind.
        this.registry.terminate();
    }

    public StatExecutor getManager() {
        return this.manager;
    }

    public String getKey() {
        return this.key;
    }

    public String getFormulaKey() {
        return this.formulaKey;
    }

    /**
     * key is assigned before FORMULA_KEY.get(this), so that lookup already sees this stat's key.
     */
    public StatType(String key) {
        this.key = key;
        String formulaKey = (String) FORMULA_KEY.get(this);
        // With no FormulaKey setting the key is reused, e.g. stat HEALTH gets formula key HEALTH.
        if (formulaKey == null) {
            this.formulaKey = key;
        } else {
            this.formulaKey = formulaKey;
        }

    }
}
