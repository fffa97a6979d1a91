package io.lumine.mythic.core.skills.auras;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * A mechanic that puts a lasting effect (an aura) on its target. Each cast creates an
 * {@link AuraTracker} that lives for the aura's duration, ticks every interval, can run skills on
 * start, tick and end, and ends early when its charges are used up or one of its cancel
 * conditions is met. Auras with a name stack on their holder up to a maximum, or merge into the
 * aura already there.
 */
public abstract class Aura extends SkillMechanic {

    /** The aura's name (type); auras with the same name stack and merge. */
    protected Optional<PlaceholderString> auraName = Optional.empty();
    /** A group name; used as the aura's name when no name is given. */
    protected Optional<PlaceholderString> auraGroup = Optional.empty();
    /**
     * Tags are resolved once per tracker against its holder. Blank entries are skipped both here
     * and after resolving.
     */
    protected List<PlaceholderString> auraTags = new ArrayList<>();

    /** How many times the aura can fire before it ends; 0 or less is unlimited. */
    protected PlaceholderInt charges;
    /** How long the aura lasts, in ticks. */
    protected PlaceholderInt duration;
    /** Ticks between two auraTick calls. */
    protected PlaceholderInt interval;
    /** How many auras of the same name one holder can carry. */
    protected PlaceholderInt maxStacks;

    /** A new aura of the same name merges into any existing one as an extra stack. */
    protected boolean mergeAll = false;
    /** A new aura of the same name merges into the one from the same caster. */
    protected boolean mergeSameCaster = false;
    /** Reapplying the aura restarts the existing aura's duration. */
    protected boolean refreshDuration = false;
    /** Reapplying the aura adds a stack (up to the maximum) instead of a new aura. */
    protected boolean addStacks = false;

    /**
     * cancelOnGiveDamage and cancelOnTakeDamage act through event listeners at the moment of
     * damage. The other cancel flags are checked once per tick in shouldCancel.
     */
    protected boolean cancelOnDeath = true;
    protected boolean cancelOnCasterDeath = false;
    protected boolean cancelOnTeleport = false;
    protected boolean cancelOnChangeWorld = false;
    protected boolean cancelOnGiveDamage = false;
    protected boolean cancelOnTakeDamage = false;
    protected boolean cancelOnQuit = true;
    /** The aura's holder becomes the caster of the aura's skills. */
    protected boolean targetIsCaster = false;

    /**
     * Only names are kept at construction; an empty Optional below means there is no skill to run
     * at that point.
     */
    protected String onStartSkillName;
    protected String onTickSkillName;
    protected String onEndSkillName;
    protected Optional<Skill> onStartSkill = Optional.empty();
    protected Optional<Skill> onTickSkill = Optional.empty();
    protected Optional<Skill> onEndSkill = Optional.empty();

    public Aura(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        final String name = mlc.getString(new String[] { "auraname", "aura", "buffname", "debuffname", "name", "n" });
        if (name != null) this.auraName = Optional.of(PlaceholderString.of(name));
        final String group = mlc.getString(new String[] { "auragroup", "group" });
        if (group != null) this.auraGroup = Optional.of(PlaceholderString.of(group));

        final List<String> tags = mlc.getStringList(new String[] { "auratags", "auratag", "tags", "tag" }, null);
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.isEmpty()) this.auraTags.add(PlaceholderString.of(tag));
            }
        }

        // Defaults: charges 0 (unlimited), 200 ticks, a tick every tick, one stack. The tracker
        // raises interval and maxStacks to at least 1 but leaves duration and charges as given.
        this.charges = mlc.getPlaceholderInteger(new String[] { "charges" }, "0");
        this.duration = mlc.getPlaceholderInteger(new String[] { "duration", "ticks", "d", "time" }, "200");
        this.interval = mlc.getPlaceholderInteger(new String[] { "interval", "i" }, "1");
        this.maxStacks = mlc.getPlaceholderInteger(new String[] { "maxstacks", "ms" }, "1");

        this.mergeAll = mlc.getBoolean(new String[] { "mergeall", "ma" }, false);
        this.mergeSameCaster = mlc.getBoolean(new String[] { "mergesamecaster", "msc" }, false);
        this.refreshDuration = mlc.getBoolean(new String[] { "refreshduration", "rd" }, false);
        this.addStacks = mlc.getBoolean(new String[] { "addstacks", "as" }, false);

        this.cancelOnDeath = mlc.getBoolean(new String[] { "cancelondeath", "cod" }, true);
        this.cancelOnCasterDeath = mlc.getBoolean(new String[] { "canceloncasterdeath", "cocd" }, false);
        this.cancelOnTeleport = mlc.getBoolean(new String[] { "cancelonteleport", "cot" }, false);
        this.cancelOnChangeWorld = mlc.getBoolean(new String[] { "cancelonchangeworld", "cocw" }, false);
        this.cancelOnGiveDamage = mlc.getBoolean(new String[] { "cancelongivedamage", "cogd" }, false);
        this.cancelOnTakeDamage = mlc.getBoolean(new String[] { "cancelontakedamage", "cotd" }, false);
        this.cancelOnQuit = mlc.getBoolean(new String[] { "cancelonquit", "coq" }, true);
        this.targetIsCaster = mlc.getBoolean(new String[] { "targetiscaster", "tic" }, false);

        this.onStartSkillName = mlc.getString(new String[] { "onstartskill", "onstart", "os" });
        this.onTickSkillName = mlc.getString(new String[] { "ontickskill", "ontick", "ot" });
        this.onEndSkillName = mlc.getString(new String[] { "onendskill", "onend", "oe" });

        // Skills are looked up once every skill has been loaded.
        getManager().queueSecondPass(() -> {
            if (onStartSkillName != null) onStartSkill = getManager().getSkill(getFile(), this, onStartSkillName);
            if (onTickSkillName != null) onTickSkill = getManager().getSkill(getFile(), this, onTickSkillName);
            if (onEndSkillName != null) onEndSkill = getManager().getSkill(getFile(), this, onEndSkillName);
        });
    }

    /**
     * One running aura on one holder (an entity or a location).
     */
    public class AuraTracker implements IParentSkill, Runnable, Terminable {

        protected final Optional<AbstractEntity> entity;
        protected Optional<AbstractLocation> location;
        protected final SkillMetadataImpl skillMetadata;
        protected final UUID uuid = UUID.randomUUID();

        protected String auraName;
        protected String auraGroup;
        protected final Set<String> tags = new HashSet<>();

        protected int stacks = 1;
        protected int maxStacks;
        protected int interval;
        protected int startDuration;
        protected int ticksRemaining;
        protected int startCharges;
        protected int chargesRemaining;
        protected int ticks = 0;

        /** The metadata of the cast that created the aura; cancelling that cast ends the aura. */
        private final SkillMetadata parentData;
        private final TerminableRegistry components = TerminableRegistry.create();
        private AuraRegistry registry;
        private Task task;
        private AbstractLocation lastLocation;
        private boolean started = false;
        private boolean cancelled = false;
        private boolean terminated = false;

        public AuraTracker(AbstractEntity entity, SkillMetadata data) {
            this(Optional.ofNullable(entity), entity != null ? Optional.ofNullable(entity.getLocation()) : Optional.empty(), data);
        }

        public AuraTracker(AbstractLocation location, SkillMetadata data) {
            this(Optional.empty(), Optional.ofNullable(location), data);
        }

        /**
         * The aura keeps its own copy of the metadata so changes made by its skills stay off the
         * cast. The original is kept only to see whether the cast was cancelled.
         */
        private AuraTracker(Optional<AbstractEntity> entity, Optional<AbstractLocation> location, SkillMetadata data) {
            this.entity = entity;
            this.location = location;
            this.parentData = data;
            this.skillMetadata = (SkillMetadataImpl) data.deepClone();
            // Skills the aura runs see the aura as their parent, so they can cancel it.
            this.skillMetadata.setCallingEvent(this);

            final AbstractEntity holder = entity.orElse(null);
            // The name falls back to the group. With neither, the aura is unnamed: it never merges
            // or stacks, and its registry keeps it apart from the named ones.
            this.auraName = resolve(Aura.this.auraName.or(() -> Aura.this.auraGroup), data, holder);
            this.auraGroup = resolve(Aura.this.auraGroup, data, holder);
            for (PlaceholderString tag : Aura.this.auraTags) {
                final String resolved = holder != null ? tag.get(data, holder) : tag.get(data);
                if (resolved != null && !resolved.isEmpty()) this.tags.add(resolved);
            }
            // Interval is at least 1 so that ticks % interval in run() can never divide by zero.
            this.maxStacks = Math.max(1, getInt(Aura.this.maxStacks, data, holder, 1));
            this.interval = Math.max(1, getInt(Aura.this.interval, data, holder, 1));
            // Duration is not clamped. At 0 or less the aura still gets one run: with interval 1
            // it ticks once, then ends.
            this.startDuration = getInt(Aura.this.duration, data, holder, 200);
            this.ticksRemaining = this.startDuration;
            this.startCharges = getInt(Aura.this.charges, data, holder, 0);
            this.chargesRemaining = this.startCharges;
        }

        private String resolve(Optional<PlaceholderString> value, SkillMetadata data, AbstractEntity holder) {
            if (value.isEmpty()) return null;
            return holder != null ? value.get().get(data, holder) : value.get().get(data);
        }

        private int getInt(PlaceholderInt value, SkillMetadata data, AbstractEntity holder, int def) {
            if (value == null) return def;
            return holder != null ? value.get(data, holder) : value.get(data);
        }

        /**
         * Starts the aura: merges into or refreshes an aura of the same name already on the
         * holder, or registers this one, runs auraStart and begins ticking.
         */
        public void start() {
            // A tracker starts at most once, and one already ended never starts.
            if (started || terminated) return;
            started = true;

            if (entity.isPresent()) {
                // Only entity holders have a registry, so location auras never merge and are not
                // listed anywhere.
                this.registry = getPlugin().getSkillManager().getAuraManager().getAuraRegistry(entity.get());
                if (registry != null && auraName != null && mergeIntoExisting(registry)) {
                    // terminated is set directly rather than through terminate(): the tracker was
                    // never registered, and its end skill must not run for a merge.
                    this.terminated = true;
                    return;
                }
            }

            // The aura is registered before auraStart, so the start skill already finds it among
            // the holder's auras.
            if (registry != null) registry.registerAura(this);
            // Seeds the teleport and world checks with the position at start.
            this.lastLocation = currentLocation();
            registerCancelListeners();

            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Aura {0} started on {1}", auraName, entity.map(AbstractEntity::getUniqueId).orElse(null));
            auraStart();

            // The start skill may already have ended the aura, for example by using up its
            // charges; no task is scheduled then.
            if (terminated) return;
            final Entity bukkitEntity = entity.map(AbstractEntity::getBukkitEntity).orElse(null);
            this.task = (bukkitEntity != null ? Schedulers.of(bukkitEntity) : Schedulers.sync()).runRepeating(this, 1L, 1L);
        }

        /**
         * Handles reapplication: with merging or added stacks the existing aura gets another
         * stack; with a full stack count the existing aura is refreshed (if asked) and this one
         * is dropped.
         *
         * @return true when this tracker should not start
         */
        private boolean mergeIntoExisting(AuraRegistry registry) {
            final List<AuraTracker> existing = registry.getAuras(auraName);
            if (existing.isEmpty()) return false;

            AuraTracker target = null;
            // mergeAll and addStacks both pick the oldest aura of the name. mergeSameCaster picks
            // the first one cast by the same entity; without a caster nothing matches.
            if (mergeAll || addStacks) {
                target = existing.get(0);
            } else if (mergeSameCaster) {
                final UUID caster = casterId(this);
                for (AuraTracker aura : existing) {
                    if (caster != null && caster.equals(casterId(aura))) {
                        target = aura;
                        break;
                    }
                }
            }

            if (target != null) {
                target.merge(this);
                return true;
            }

            // The cap counts the stacks of all auras of the name against the new tracker's
            // maxStacks. Example: maxStacks 3 with auras holding 1 and 2 stacks gives 3, so the
            // new aura is dropped.
            if (registry.getStacks(auraName) >= maxStacks) {
                // Each aura goes back to its own starting duration.
                if (refreshDuration) existing.forEach(aura -> aura.ticksRemaining = aura.startDuration);
                return true;
            }
            return false;
        }

        /**
         * Takes in a newer aura of the same name: one more stack (up to the maximum) and, with
         * refreshDuration, a fresh duration.
         */
        public void merge(AuraTracker other) {
            // maxStacks and refreshDuration here belong to the existing aura. A full aura only has
            // its duration refreshed.
            if (stacks < maxStacks) stacks++;
            if (refreshDuration) ticksRemaining = startDuration;
        }

        private UUID casterId(AuraTracker aura) {
            // A missing caster or caster entity yields null, which never equals another caster.
            if (aura.skillMetadata.getCaster() == null || aura.skillMetadata.getCaster().getEntity() == null) return null;
            return aura.skillMetadata.getCaster().getEntity().getUniqueId();
        }

        private void registerCancelListeners() {
            if (entity.isEmpty()) return;
            final UUID holder = entity.get().getUniqueId();
            if (cancelOnTakeDamage) {
                // EntityDamageByEntityEvent is a kind of EntityDamageEvent, so this listener also
                // ends the aura on damage dealt by entities. The listener is a component, so it
                // closes when the aura ends.
                registerAuraComponent(Events.subscribe(EntityDamageEvent.class)
                        .filter(event -> event.getEntity().getUniqueId().equals(holder))
                        .handler(event -> terminate()));
            }
            if (cancelOnGiveDamage) {
                registerAuraComponent(Events.subscribe(EntityDamageByEntityEvent.class)
                        .filter(event -> event.getDamager().getUniqueId().equals(holder))
                        .handler(event -> terminate()));
            }
        }

        private AbstractLocation currentLocation() {
            // Entity auras follow the entity. Location auras use the stored location, which
            // setLocation can change.
            if (entity.isPresent()) return entity.get().getLocation();
            return location.orElse(null);
        }

        /**
         * Runs every tick: checks the cancel conditions, counts down the duration and calls
         * auraTick every interval.
         */
        @Override
        public void run() {
            // Once ended, the tracker ignores any further scheduled runs.
            if (terminated) return;
            if (shouldCancel()) {
                terminate();
                return;
            }

            ticks++;
            // Example: duration 200 with interval 20 calls auraTick at ticks 20, 40, … 200, ten
            // times in all.
            if (ticks % interval == 0) {
                auraTick();
                if (terminated) return;
            }

            // The countdown comes after the tick call, so the interval tick that falls on the last
            // tick of the duration still fires.
            ticksRemaining--;
            if (ticksRemaining <= 0) terminate();
        }

        private boolean shouldCancel() {
            if (cancelled) return true;
            // Cancelling the cast that created the aura ends the aura on its next tick.
            if (parentData.isParentCancelled()) return true;
            if (entity.isPresent()) {
                final AbstractEntity holder = entity.get();
                // An invalid holder counts as dead here. cancelOnQuit tests validity only for
                // players.
                if (cancelOnDeath && (holder.isDead() || !holder.isValid())) return true;
                if (cancelOnQuit && holder.isPlayer() && !holder.isValid()) return true;

                final AbstractLocation now = holder.getLocation();
                if (lastLocation != null && now != null) {
                    final boolean worldChanged = lastLocation.getWorld() != null && now.getWorld() != null
                            && !lastLocation.getWorld().equals(now.getWorld());
                    // The teleport check below also counts a world change, even when
                    // cancelOnChangeWorld is off.
                    if (cancelOnChangeWorld && worldChanged) return true;
                    // A jump of more than 8 blocks in one tick counts as a teleport.
                    if (cancelOnTeleport && (worldChanged || lastLocation.distanceSquared(now) > 64)) return true;
                }
                // Updated every tick, so the 8-block limit applies to movement within one tick,
                // not since the start.
                lastLocation = now;
            }
            // Only death ends the aura here; a caster that is merely invalid does not.
            if (cancelOnCasterDeath && skillMetadata.getCaster() != null) {
                final AbstractEntity caster = skillMetadata.getCaster().getEntity();
                if (caster != null && caster.isDead()) return true;
            }
            return false;
        }

        /**
         * Runs the aura's start skill.
         */
        public void auraStart() {
            executeAuraSkill(onStartSkill, skillMetadata);
        }

        /**
         * Runs the aura's tick skill.
         */
        public void auraTick() {
            executeAuraSkill(onTickSkill, skillMetadata);
        }

        /**
         * Runs the aura's end skill, also when the aura was cancelled: the skill then runs without
         * the cancelled aura as its parent, which would stop each of its mechanics.
         */
        public void auraStop() {
            executeAuraSkill(onEndSkill, cancelled ? skillMetadata.deepClone().setCallingEvent(null) : skillMetadata, false);
        }

        public boolean executeAuraSkill(Optional<Skill> skill, SkillMetadata meta) {
            return executeAuraSkill(skill, meta, true);
        }

        /**
         * Runs the skill with the metadata; with checkCancelled a cancelled aura runs nothing.
         *
         * @return true when the skill ran
         */
        public boolean executeAuraSkill(Optional<Skill> skill, SkillMetadata meta, boolean checkCancelled) {
            // A missing skill or missing metadata runs nothing. isUsable is checked before every
            // run.
            if (skill == null || skill.isEmpty() || meta == null) return false;
            if (checkCancelled && cancelled) return false;
            if (!skill.get().isUsable(meta)) return false;
            skill.get().execute(meta);
            return true;
        }

        /**
         * Runs the skill at one entity target.
         */
        public boolean executeTargetedAuraSkill(Optional<Skill> skill, SkillMetadata meta, AbstractEntity target) {
            if (skill == null || skill.isEmpty() || meta == null) return false;
            // The target is set on a copy, so the aura's shared metadata keeps its own target.
            return executeAuraSkill(skill, meta.deepClone().setEntityTarget(target));
        }

        /**
         * Runs the skill at one location target.
         */
        public boolean executeTargetedAuraSkill(Optional<Skill> skill, SkillMetadata meta, AbstractLocation target) {
            if (skill == null || skill.isEmpty() || meta == null) return false;
            return executeAuraSkill(skill, meta.deepClone().setLocationTarget(target));
        }

        /**
         * Uses up one charge; the aura ends when an aura with charges has none left.
         */
        public void consumeCharge() {
            // With no starting charges, charges are unlimited and this does nothing. Example: with
            // 3 charges, the third call ends the aura.
            if (startCharges <= 0) return;
            chargesRemaining--;
            if (chargesRemaining <= 0) terminate();
        }

        /**
         * Ties a listener, task or other resource to the aura; it is closed when the aura ends.
         */
        public <T extends AutoCloseable> T registerAuraComponent(T component) {
            // A component added after the end is closed at once instead of being bound. Errors
            // from closing it are dropped.
            if (terminated) {
                try {
                    component.close();
                } catch (Exception ignored) {
                }
                return component;
            }
            return components.bind(component);
        }

        /**
         * Ends the aura: runs auraStop, closes its components and removes it from its holder.
         * Ending an aura that has already ended does nothing.
         */
        @Override
        public void terminate() {
            if (terminated) return;
            // Set first, so a terminate reached again from the end skill or from unregistering
            // returns at once.
            terminated = true;
            if (task != null) task.stop();
            // Only started auras run the end skill. Its errors are logged so that components are
            // still closed and the aura still leaves the registry.
            if (started) {
                try {
                    auraStop();
                } catch (Exception ex) {
                    MythicLogger.error("An error occurred while stopping an aura", ex);
                }
            }
            components.closeAndReportException();
            if (registry != null) registry.unregisterAura(this);
        }

        /**
         * Ends the aura because it was removed from its holder's registry (by a mechanic).
         */
        public void terminateFromRegistry() {
            // Registry loops run over copies of the aura lists, so the unregistering done by
            // terminate does not disturb them.
            terminate();
        }

        public boolean hasTerminated() {
            return terminated;
        }

        @Override
        public boolean isClosed() {
            return terminated;
        }

        @Override
        public void close() {
            terminate();
        }

        @Override
        public boolean getCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled() {
            // Only marks the aura. Skills stop running from now on, and the next tick ends the
            // aura.
            this.cancelled = true;
        }

        public Optional<AbstractEntity> getEntity() {
            return entity;
        }

        public Optional<AbstractLocation> getLocation() {
            return location;
        }

        public void setLocation(AbstractLocation location) {
            this.location = Optional.ofNullable(location);
        }

        public SkillMetadataImpl getSkillMetadata() {
            return skillMetadata;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public String getAuraName() {
            return auraName;
        }

        public Set<String> getTags() {
            return tags;
        }

        public int getStacks() {
            return stacks;
        }

        public void setStacks(int stacks) {
            // Clamped to 0..maxStacks. Example: with maxStacks 3, setStacks(5) gives 3, and
            // setStacks(-1) gives 0, which ends the aura.
            this.stacks = Math.max(0, Math.min(stacks, maxStacks));
            if (this.stacks <= 0) terminate();
        }

        public int getChargesRemaining() {
            return chargesRemaining;
        }

        public int getTicksRemaining() {
            return ticksRemaining;
        }

        public Aura getMechanic() {
            return Aura.this;
        }
    }
}
