/*
 * Holds the live state of one spawned mob and the skill bookkeeping that goes with it. The
 * transient fields hold entity references, holograms, bars and tables. The plain fields keep names
 * and UUIDs from which those references can be recovered: remountType, remountSpawner and
 * getParent use them after a reload or for lazy lookup. tick drives the per-tick work, which
 * covers queued no-damage ticks, the queued DAMAGED signal, the global cooldown, location tracking
 * and the health and boss bars. setDead, setDespawned and despawn close out the mob's bars and
 * holograms. The nested ThreatTable and ImmunityTable read the enclosing mob's fields and act on
 * it directly.
 */
package io.lumine.mythic.core.mobs;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBossBar;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.serialize.Optl;
import io.lumine.mythic.core.holograms.HologramExecutor;
import io.lumine.mythic.core.holograms.types.HealthBar;
import io.lumine.mythic.core.holograms.types.Nameplate;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.tracker.DamageRecord;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.variables.VariableHolder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * A spawned entity of a Mythic mob type: its level, stance, faction, owner and parent, threat and
 * immunity tables, variables and stats, and the bookkeeping of its skills (cooldowns, children,
 * signals, timers).
 */
public class ActiveMob implements SkillCaster, VariableHolder {

    /**
     * The only field used by equals, hashCode and the damage record lookup.
     */
    @Getter private final UUID uniqueId;
    @Getter private AbstractEntity entity;
    /**
     * This can become null after remountType; getDespawnMode, setLevel, getPower, getDamage,
     * signalMob, executeSkills and tick all check for that.
     */
    @Getter private transient MobType type;
    /** The internal name of the mob type; kept so the type can be found again after a reload. */
    @Getter private String mobType;

    @Getter private double level;
    @Getter @Setter private String stance = "DEFAULT";
    @Getter private String faction;
    @Getter private String displayName;
    /**
     * Set by signalMob just before the signal skill runs.
     */
    @Getter @Setter private String lastSignal = null;
    /**
     * Used by tick as the trigger entity of the queued DAMAGED signal, and may be null there.
     */
    @Getter @Setter private AbstractEntity lastAggroCause = null;
    @Getter @Setter private int playerKills = 0;
    @Getter private boolean showCustomNameplate = false;
    private transient Nameplate nameplate;
    private transient HealthBar healthBar;

    /**
     * The owner, parent and mount are stored as UUIDs; parent is resolved lazily and mount on
     * every call.
     */
    private UUID ownerUUID = null;
    private UUID parentUUID = null;
    private transient AbstractEntity parent = null;
    private UUID mountUUID = null;
    /**
     * addChild and removeChild keep childrenUUID and children in step; both are concurrent sets,
     * so they can be changed while being iterated.
     */
    private final Set<UUID> childrenUUID = Sets.newConcurrentHashSet();
    private final transient Collection<AbstractEntity> children = Sets.newConcurrentHashSet();

    @Getter private transient MythicSpawner spawner;
    /**
     * setSpawner keeps this in step with spawner so that remountSpawner can find the spawner again
     * by name.
     */
    private String spawnerName;
    @Getter @Setter private AbstractLocation spawnLocation;
    /**
     * The last location seen while the entity was valid; getLocation falls back to it when there
     * is no entity.
     */
    @Getter private AbstractLocation trackedLocation;

    private transient ThreatTable threatTable;
    private transient ImmunityTable immunityTable;
    @Getter private VariableRegistry variables = new VariableRegistry();
    private transient StatRegistry statRegistry;
    /**
     * Named extra bars, kept in insertion order, all emptied and dropped by clearBars.
     */
    private final transient Map<String, AbstractBossBar> bars = new LinkedHashMap<>();
    private transient AbstractBossBar bossBar;
    /**
     * Maps each skill to the absolute time in milliseconds at which its cooldown ends.
     */
    private final transient Map<AbstractSkill, Long> cooldowns = Maps.newConcurrentMap();
    @Getter @Setter private Set<UUID> executionAudience = null;

    @Getter private transient boolean dead = false;
    @Getter private transient boolean despawned = false;
    @Getter private transient boolean unloaded = false;
    @Getter @Setter private transient boolean usingDamageSkill = false;
    /**
     * Lowered by the tick interval on each tick and never taken below zero.
     */
    @Getter @Setter private transient int globalCooldown = 0;
    /**
     * Taken from the type at construction; ImmunityTable turns it into milliseconds at 50 ms per
     * tick.
     */
    @Getter @Setter private transient int noDamageTicks = 10;
    /**
     * A value of -1 means nothing is queued; 0 is a real value that tick will apply.
     */
    private transient int queuedNoDamageTicks = -1;
    private transient boolean queuedDamagedSignal = false;
    /**
     * Grows by the interval on each tick in which the mob has an entity and is not dead.
     */
    @Getter private transient long aliveTime = 0;

    /**
     * The entity may be null, and then spawnLocation and trackedLocation start as null.
     */
    public ActiveMob(UUID uuid, AbstractEntity entity, MobType type, double level) {
        this.uniqueId = uuid;
        this.entity = entity;
        this.type = type;
        this.mobType = type.getInternalName();
        this.level = level;
        this.faction = type.hasFaction() ? type.getFaction() : null;
        this.noDamageTicks = type.getNoDamageTicks();
        this.spawnLocation = entity == null ? null : entity.getLocation();
        this.trackedLocation = this.spawnLocation;
        this.bossBar = type.getBossBar().orElse(null);
        // Tables are only created up front for types that use them; the getters below create them
        // on demand otherwise.
        if (type.usesThreatTable()) {
            this.threatTable = new ThreatTable();
        }
        if (type.usesImmunityTable()) {
            this.immunityTable = new ImmunityTable();
        }
        // The type's default variables are cloned so that each mob edits its own copy; if cloning
        // fails, the mob starts with an empty registry.
        if (type.getDefaultVariables() != null) {
            try {
                this.variables = type.getDefaultVariables().clone();
            } catch (CloneNotSupportedException ex) {
                this.variables = new VariableRegistry();
            }
        }
    }

    public MythicBukkit getPlugin() {
        return MythicBukkit.inst();
    }

    /* ---------------------------------------------------------------- type and entity */

    public String getMobTypeName() {
        return mobType;
    }

    /**
     * After a reload the mob is pointed at the newly loaded type of the same name; a type that no
     * longer exists leaves the mob without a type, and it is dropped from the registry.
     */
    public void remountType() {
        // The lookup is by the stored type name, and the result is kept only when it is a MobType.
        this.type = getPlugin().getMobManager().getMythicMob(mobType)
                .filter(MobType.class::isInstance)
                .map(MobType.class::cast)
                .orElse(null);
    }

    public void remountSpawner() {
        // With no spawner name recorded, the current spawner reference is left as it is.
        if (spawnerName == null) {
            return;
        }
        this.spawner = getPlugin().getSpawnerManager().getSpawnerByName(spawnerName);
    }

    public void setSpawner(MythicSpawner spawner) {
        this.spawner = spawner;
        this.spawnerName = spawner == null ? null : spawner.getInternalName();
    }

    public void setEntity(AbstractEntity entity) {
        this.entity = entity;
    }

    @Override
    public AbstractLocation getLocation() {
        return entity == null ? trackedLocation : entity.getLocation();
    }

    public String getName() {
        // Precedence is the custom display name, then the entity's name, then the type name when
        // there is no entity.
        return displayName != null ? displayName : (entity == null ? mobType : entity.getName());
    }

    /**
     * The name is the entity's name too, and the text of its nameplate when it has one.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        if (entity != null) entity.setCustomName(displayName);
        if (nameplate != null) nameplate.setText(displayName);
    }

    /**
     * Shows the name as a hologram riding on the mob (none while holograms are inactive).
     */
    public void setShowCustomNameplate(boolean show) {
        this.showCustomNameplate = show;
        // A nameplate is created at most once, only while none exists and the entity is present.
        if (show && nameplate == null && entity != null) nameplate = ((HologramExecutor) getPlugin().getHologramManager()).createNameplate(this);
    }

    public void showHealthBar() {
        if (healthBar == null && entity != null) healthBar = ((HologramExecutor) getPlugin().getHologramManager()).createHealthBar(this);
    }

    /**
     * Null means the mob uses its type's despawn mode.
     */
    private DespawnMode despawnMode = null;

    /**
     * The despawn mode set on this mob, or else the one of its type.
     */
    public DespawnMode getDespawnMode() {
        if (despawnMode != null) {
            return despawnMode;
        }
        return type == null ? DespawnMode.NORMAL : type.getDespawnMode();
    }

    public void setDespawnMode(DespawnMode despawnMode) {
        this.despawnMode = despawnMode;
    }

    /* ---------------------------------------------------------------- level, power, damage */

    public void setLevel(double level) {
        // The level is stored before the type reapplies its level-dependent options to this mob.
        this.level = level;
        if (type != null) {
            type.applyMobOptions(this, level);
        }
    }

    @Override
    public float getPower() {
        if (type == null) {
            return 1F;
        }
        // With per-level power 0.5 at level 3 this gives 1 + 0.5 × 2 = 2.0, and any level at or
        // below 1 gives 1.0.
        return (float) (1D + type.getPerLevelPower() * Math.max(0D, level - 1D));
    }

    public double getDamage() {
        return type == null ? 0D : type.getDamage(this);
    }

    /* ---------------------------------------------------------------- faction, owner, parent */

    public boolean hasFaction() {
        return faction != null;
    }

    public void setFaction(String faction) {
        this.faction = faction;
    }

    public Optional<UUID> getOwner() {
        return Optional.ofNullable(ownerUUID);
    }

    /**
     * getOwner and getOwnerUUID both read the same field.
     */
    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(ownerUUID);
    }

    public void setOwner(UUID owner) {
        this.ownerUUID = owner;
    }

    public void setOwnerUUID(UUID owner) {
        this.ownerUUID = owner;
    }

    public void removeOwner() {
        this.ownerUUID = null;
    }

    public Optl<AbstractEntity> getParent() {
        // The parent entity is fetched by UUID on first use and cached; a lookup that returns null
        // is tried again on the next call.
        if (parent == null && parentUUID != null) {
            parent = getPlugin().getBootstrap().getEntity(parentUUID);
        }
        return Optl.ofNullable(parent);
    }

    public Optional<UUID> getParentUUID() {
        return Optional.ofNullable(parentUUID);
    }

    public void setParent(SkillCaster caster) {
        // A null caster, or a caster with no entity, clears both the parent reference and its
        // UUID.
        if (caster == null || caster.getEntity() == null) {
            this.parent = null;
            this.parentUUID = null;
            return;
        }
        this.parent = caster.getEntity();
        this.parentUUID = caster.getEntity().getUniqueId();
        // The parent relation is mirrored by registering this mob's entity as a child of the
        // caster.
        caster.addChild(this.getEntity());
    }

    public Optional<ActiveMob> getMount() {
        if (mountUUID == null) {
            return Optional.empty();
        }
        return getPlugin().getMobManager().getActiveMob(mountUUID);
    }

    public void setMount(ActiveMob mount) {
        this.mountUUID = mount == null ? null : mount.getUniqueId();
    }

    @Override
    public Collection<AbstractEntity> getChildren() {
        // This returns the live set itself, while getChildrenUUID gives a read-only view.
        return children;
    }

    public Collection<UUID> getChildrenUUID() {
        return Collections.unmodifiableSet(childrenUUID);
    }

    @Override
    public void addChild(AbstractEntity entity) {
        children.add(entity);
        childrenUUID.add(entity.getUniqueId());
    }

    @Override
    public void removeChild(AbstractEntity entity) {
        children.remove(entity);
        childrenUUID.remove(entity.getUniqueId());
    }

    /* ---------------------------------------------------------------- tables, stats, records */

    public boolean hasThreatTable() {
        return threatTable != null;
    }

    public ThreatTable getThreatTable() {
        // Calling this also creates a table for types that do not use one, after which
        // hasThreatTable reports true.
        if (threatTable == null) {
            threatTable = new ThreatTable();
        }
        return threatTable;
    }

    public void importThreatTable(ThreatTable table) {
        this.threatTable = table;
        // The imported table is rebound to this mob, so its targeting and combat triggers act on
        // this mob from then on.
        table.owner = this;
    }

    public boolean hasImmunityTable() {
        return immunityTable != null;
    }

    public ImmunityTable getImmunityTable() {
        if (immunityTable == null) {
            immunityTable = new ImmunityTable();
        }
        return immunityTable;
    }

    public StatRegistry getStatRegistry() {
        if (statRegistry == null) {
            // Created on first use against the plugin's stat manager.
            statRegistry = new StatRegistry(getPlugin().getStatManager(), this);
        }
        return statRegistry;
    }

    public DamageRecord getDamageRecord() {
        // Looked up by uniqueId on every call, so nothing is cached here.
        return getPlugin().getMobManager().getDamageRecord(uniqueId);
    }

    public void resetTarget() {
        if (entity != null) {
            entity.setTarget(null);
        }
        if (threatTable != null) {
            // Clearing the table also resets its remembered target, so the next threat gain sets a
            // target again.
            threatTable.clear();
        }
    }

    public void setTarget(AbstractEntity target) {
        if (entity != null) {
            entity.setTarget(target);
        }
    }

    public void checkEquipment() {
        // Equipment is applied from the equipment table when the mob spawns; nothing is cached here.
    }

    /* ---------------------------------------------------------------- bars */

    public void addBar(String id, AbstractBossBar bar) {
        bars.put(id, bar);
    }

    public Optional<AbstractBossBar> getBar(String id) {
        return Optional.ofNullable(bars.get(id));
    }

    public void removeBar(String id) {
        final AbstractBossBar bar = bars.remove(id);
        // Removing an unknown id does nothing; a removed bar is first emptied of all viewers.
        if (bar != null) {
            bar.removeAll();
        }
    }

    /* ---------------------------------------------------------------- cooldowns */

    @Override
    public void setSkillCooldownMillis(AbstractSkill skill, double milliseconds) {
        // The fraction is truncated, so 2500.7 ms from a clock reading of 1000 gives an end time
        // of 3500.
        cooldowns.put(skill, System.currentTimeMillis() + (long) milliseconds);
    }

    @Override
    public double getSkillCooldownRemainingMillis(AbstractSkill skill) {
        final Long until = cooldowns.get(skill);
        // A skill with no entry, or one whose end time has passed, reports 0 and never a negative
        // value.
        return until == null ? 0 : Math.max(0, until - System.currentTimeMillis());
    }

    @Override
    public boolean isSkillOnCooldown(AbstractSkill skill) {
        return getSkillCooldownRemainingMillis(skill) > 0;
    }

    /* ---------------------------------------------------------------- signals and triggers */

    public void signalMob(AbstractEntity trigger, String signal) {
        // Without a type the signal is ignored and lastSignal is left unchanged.
        if (type == null) {
            return;
        }
        this.lastSignal = signal;
        // The signal skill runs with the SIGNAL trigger, this mob as caster and the given entity
        // as trigger.
        final SkillMetadataImpl data = new SkillMetadataImpl(SkillTriggers.SIGNAL, this, trigger);
        type.executeSignalSkill(signal, data);
    }

    public void executeSkills(SkillTrigger trigger, AbstractEntity triggerEntity) {
        if (type == null) {
            return;
        }
        final SkillMetadataImpl data = new SkillMetadataImpl(trigger, this, triggerEntity);
        type.executeSkills(trigger, data);
    }

    /**
     * The ticks are applied on the next tick; a second call before then overwrites the first.
     */
    public void queueNoDamageTicks(int ticks) {
        this.queuedNoDamageTicks = ticks;
    }

    /**
     * Several damage events within one tick produce a single DAMAGED signal.
     */
    public void queueDamagedSignal() {
        this.queuedDamagedSignal = true;
    }

    /**
     * Called every clock tick: applies the queued no-damage ticks, tracks the location and lowers
     * the global cooldown.
     */
    public void tick(long timer, int interval) {
        // Nothing happens for a dead mob or one without an entity, not even the growth of
        // aliveTime.
        if (entity == null || dead) {
            return;
        }
        aliveTime += interval;
        if (queuedNoDamageTicks >= 0) {
            entity.setNoDamageTicks(queuedNoDamageTicks);
            // Resetting the value to -1 makes sure the queued ticks are applied only once.
            queuedNoDamageTicks = -1;
        }
        if (queuedDamagedSignal) {
            queuedDamagedSignal = false;
            signalMob(lastAggroCause, "DAMAGED");
        }
        if (globalCooldown > 0) {
            // A global cooldown of 3 with an interval of 5 goes straight to 0.
            globalCooldown = Math.max(0, globalCooldown - interval);
        }
        // Only valid entities update the tracked location, so the last good position survives
        // unloading.
        if (entity.isValid()) {
            trackedLocation = entity.getLocation();
        }
        if (healthBar != null) {
            healthBar.update();
        }
        // With bar updating set to 20 and an interval of 5 the divisor is 4.0, so the boss bar
        // updates when the timer is 0, 4, 8 and so on.
        if (bossBar != null && type != null && timer % ((double) getPlugin().getConfiguration().getClockBarUpdating() / interval) == 0) {
            updateBossBar();
        }
    }

    /**
     * Shows the type's boss bar to the players in its range, and only to them, with the mob's health.
     */
    private void updateBossBar() {
        // The range is passed already squared, which avoids a square root for each player.
        final Collection<AbstractPlayer> inRange = entity.getWorld().getPlayersInRadius(entity.getLocation(), type.getBossBarRangeSquared());
        // Players who left the range are removed before new ones are added, so the viewer set ends
        // up matching inRange.
        bossBar.getPlayers().stream().filter(player -> !inRange.contains(player)).forEach(bossBar::removePlayer);
        inRange.stream().filter(player -> !bossBar.isViewing(player)).forEach(bossBar::addPlayer);
        bossBar.setTitle(type.getBossBarTitle().get(this));
        // Progress is the current health as a fraction of the maximum, for example 30 of 120 gives
        // 0.25.
        bossBar.setProgress(entity.getHealth() / entity.getMaxHealth());
    }

    /* ---------------------------------------------------------------- life cycle */

    public void setDead() {
        this.dead = true;
        clearBars();
    }

    /**
     * A despawned mob is also marked dead, so tick stops for it as well.
     */
    public void setDespawned() {
        this.despawned = true;
        this.dead = true;
        clearBars();
    }

    public void setUnloaded() {
        this.unloaded = true;
    }

    public void setLoaded() {
        this.unloaded = false;
    }

    /**
     * Exceptions from closing the holograms are swallowed so that both fields are still reset to
     * null.
     */
    private void clearBars() {
        bars.values().forEach(AbstractBossBar::removeAll);
        bars.clear();
        if (bossBar != null) bossBar.removeAll();
        // The nameplate and health bar holograms go with the boss bars.
        try {
            if (nameplate != null) nameplate.close();
            if (healthBar != null) healthBar.close();
        } catch (Exception ignored) {
        }
        nameplate = null;
        healthBar = null;
    }

    /**
     * Removes the entity and forgets the mob.
     */
    public void despawn() {
        // The mob is flagged first; the entity is removed and the event sent only when an entity
        // exists, but unregistering happens in every case.
        setDespawned();
        if (entity != null) {
            entity.remove();
            // The event is scheduled, which a disabled plugin may not do.
            if (!getPlugin().isShuttingDown()) getPlugin().getBootstrap().handleMobDespawnEvent(this);
        }
        getPlugin().getMobManager().unregisterActiveMob(this);
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Despawned active mob {0} ({1})", mobType, uniqueId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes by UUID alone, so two instances for the same mob compare equal.
        return o instanceof ActiveMob other && other.uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "ActiveMob{" + mobType + ", " + uniqueId + ", level " + level + "}";
    }

    /* ---------------------------------------------------------------- tables */

    /**
     * How much each entity angered the mob. The mob targets the entity with the most threat;
     * threat decays while the mob is out of combat and a dead or gone entity loses its place.
     */
    public class ThreatTable implements Cloneable {

        /**
         * This defaults to the enclosing mob and is reassigned by importThreatTable.
         */
        private ActiveMob owner = ActiveMob.this;
        private Map<AbstractEntity, Double> threat = Maps.newConcurrentMap();
        /**
         * The last target this table set, compared by reference so that setTarget is only called
         * when the top holder changes.
         */
        private AbstractEntity target = null;
        private boolean inCombat = false;

        public double getThreat(AbstractEntity entity) {
            return entity == null ? 0D : threat.getOrDefault(entity, 0D);
        }

        public void threatGain(AbstractEntity entity, double amount) {
            // Threat against the mob itself, or from a null entity, is ignored.
            if (entity == null || entity.getUniqueId().equals(owner.getUniqueId())) {
                return;
            }
            // Amounts are added to any existing threat, so 5 plus 3 gives 8.
            threat.merge(entity, amount, Double::sum);
            // Only the first gain after leaving combat runs the ENTER_COMBAT skills.
            if (!inCombat) {
                inCombat = true;
                owner.executeSkills(SkillTriggers.ENTER_COMBAT, entity);
            }
            targetHighestThreat();
        }

        public void threatLoss(AbstractEntity entity, double amount) {
            if (entity == null || !threat.containsKey(entity)) {
                return;
            }
            // Threat of 8 reduced by 10 leaves -2, so the entity is removed instead of being
            // stored below zero.
            final double left = threat.get(entity) - amount;
            if (left <= 0) {
                threat.remove(entity);
            } else {
                threat.put(entity, left);
            }
            if (threat.isEmpty()) {
                // Combat is left here without running any skills; DROP_COMBAT is only fired from
                // tickThreat.
                inCombat = false;
            }
            targetHighestThreat();
        }

        public void threatSet(AbstractEntity entity, double amount) {
            if (entity == null) {
                return;
            }
            // Zero or a negative amount removes the entity; a positive amount puts the table in
            // combat without running ENTER_COMBAT.
            if (amount <= 0) {
                threat.remove(entity);
            } else {
                threat.put(entity, amount);
                inCombat = true;
            }
            targetHighestThreat();
        }

        /**
         * Puts the entity on top of the table, above everyone else.
         */
        public void Taunt(AbstractEntity entity) {
            if (entity == null) {
                return;
            }
            // With a top threat of 12 the taunting entity is set to 13; on an empty table it gets
            // 1.
            threatSet(entity, getTopTargetThreat() + 1D);
        }

        /**
         * An empty table returns null; on ties the entry met first in the map's iteration order
         * wins.
         */
        public AbstractEntity getTopThreatHolder() {
            AbstractEntity top = null;
            double max = Double.NEGATIVE_INFINITY;
            for (Map.Entry<AbstractEntity, Double> entry : threat.entrySet()) {
                if (entry.getValue() > max) {
                    max = entry.getValue();
                    top = entry.getKey();
                }
            }
            return top;
        }

        public double getTopTargetThreat() {
            final AbstractEntity top = getTopThreatHolder();
            // An empty table reports 0 rather than failing.
            return top == null ? 0D : threat.get(top);
        }

        public double getTotalThreat() {
            return threat.values().stream().mapToDouble(Double::doubleValue).sum();
        }

        public Set<AbstractEntity> getAllThreatTargets() {
            // A read-only view of the live keys, so it reflects later changes to the table.
            return Collections.unmodifiableSet(threat.keySet());
        }

        public int size() {
            return threat.size();
        }

        public boolean inCombat() {
            return inCombat;
        }

        /**
         * Clearing the table runs no DROP_COMBAT skills.
         */
        public void clear() {
            threat.clear();
            target = null;
            inCombat = false;
        }

        /**
         * Makes the mob target the entity with the most threat.
         */
        public void targetHighestThreat() {
            final AbstractEntity top = getTopThreatHolder();
            if (top != null && top != target) {
                target = top;
                owner.setTarget(top);
            }
        }

        /**
         * Called when the mob wants to change its target; the change is allowed only towards the
         * top of the table, or freely while the table is empty.
         */
        public boolean targetEvent(AbstractEntity newTarget) {
            // An empty table accepts any new target, including null.
            if (threat.isEmpty()) {
                return true;
            }
            if (newTarget == null) {
                return false;
            }
            final AbstractEntity top = getTopThreatHolder();
            // The match is by UUID, so a different object wrapping the same entity is still
            // accepted.
            return top == null || top.getUniqueId().equals(newTarget.getUniqueId());
        }

        /**
         * Drops dead and gone entities, and entities too far away; leaves combat when nobody is
         * left.
         */
        public void tickThreat() {
            final AbstractLocation location = owner.getLocation();
            // Without a type the range is 64 blocks, so an entity 70 blocks away (4900 > 4096) is
            // dropped.
            final int maxDistance = owner.getType() == null ? 64 : owner.getType().getMaxThreatDistance();
            // If the mob has no location, every entry is removed.
            threat.keySet().removeIf(e -> e.isDead() || !e.isValid()
                    || location == null || !e.getWorld().equals(location.getWorld())
                    || e.getLocation().distanceSquared(location) > (double) maxDistance * maxDistance);
            if (threat.isEmpty()) {
                // DROP_COMBAT runs only on the change out of combat, not on every tick with an
                // empty table.
                if (inCombat) {
                    inCombat = false;
                    target = null;
                    owner.executeSkills(SkillTriggers.DROP_COMBAT, null);
                }
            } else {
                targetHighestThreat();
            }
        }

        @Override
        public ThreatTable clone() throws CloneNotSupportedException {
            // super.clone copies owner and target as they are; the map is replaced so changes to
            // the clone leave the original untouched.
            final ThreatTable clone = (ThreatTable) super.clone();
            clone.threat = Maps.newConcurrentMap();
            clone.threat.putAll(this.threat);
            return clone;
        }

        @Override
        public String toString() {
            return threat.entrySet().stream()
                    .map(e -> e.getKey().getName() + "=" + e.getValue())
                    .collect(Collectors.joining(", ", "ThreatTable{", "}"));
        }
    }

    /**
     * Short immunity after being hit: an attacker (or any damage, for null) on cooldown cannot hurt
     * the mob again until the mob's no-damage ticks have passed.
     */
    public class ImmunityTable {

        /**
         * The shared key used for damage that has no attacking entity.
         */
        private static final UUID ANY = new UUID(0L, 0L);
        /**
         * Maps each attacker UUID to the time in milliseconds at which its immunity ends.
         */
        private final Map<UUID, Long> cooldowns = Maps.newConcurrentMap();

        private UUID key(AbstractEntity entity) {
            return entity == null ? ANY : entity.getUniqueId();
        }

        public boolean onCooldown(AbstractEntity entity) {
            final Long until = cooldowns.get(key(entity));
            // The check is a strict comparison, so immunity ends exactly at the stored time.
            return until != null && until > System.currentTimeMillis();
        }

        public void setCooldown(AbstractEntity entity) {
            // The enclosing mob's noDamageTicks is read at call time, so 10 ticks gives 500 ms.
            cooldowns.put(key(entity), System.currentTimeMillis() + noDamageTicks * 50L);
        }

        public void clear() {
            cooldowns.clear();
        }
    }
}
