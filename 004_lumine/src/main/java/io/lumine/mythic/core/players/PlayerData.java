/*
 * Holds one player's saved state (identity, variables, pity values and persistent auras) together
 * with runtime-only state marked transient: the attached entity, stat registry, skill cooldowns
 * and spawned child entities. The constructors fill the collections, and initialize must then be
 * called with the live player to attach the entity, build the stat registry and link the variable
 * registry back to this profile. The cooldown and charge methods all key one cooldown registry by
 * the skill's UUID and pass along its charge count and cooldown mode, reaching it through a getter
 * that recreates it when absent.
 */
package io.lumine.mythic.core.players;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.auras.AuraPersistenceData;
import io.lumine.mythic.core.skills.cooldowns.ChargeRestoreOrder;
import io.lumine.mythic.core.skills.cooldowns.CooldownRegistry;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.variables.PlayerVariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

public class PlayerData implements Profile, SkillCaster, VariableHolder {

    @Getter
    private UUID uniqueId;
    @Getter
    private String name;
    @Getter
    private long timestamp;

    // Variables
    @Getter
    private PlayerVariableRegistry variables;

    @Getter
    private transient AbstractPlayer entity;
    @Getter
    @Setter
    private transient boolean usingDamageSkill = false;
    @Getter
    private transient StatRegistry statRegistry;
    private transient CooldownRegistry skillCooldowns;
    @Getter
    private transient Collection<AbstractEntity> children;
    @Getter
    private HashMap<String, Double> pity;
    
    @Getter
    private Map<String, AuraPersistenceData> persistentAuras;

    /**
     * Stamps the creation time in epoch milliseconds and creates empty collections; children is a
     * concurrent set and persistent auras a concurrent map, while pity is a plain HashMap.
     */
    public PlayerData() {
        this.timestamp = System.currentTimeMillis();

        this.variables = new PlayerVariableRegistry();
        this.skillCooldowns = new CooldownRegistry();
        this.children = Sets.newConcurrentHashSet();
        this.pity = new HashMap<>();
        this.persistentAuras = new ConcurrentHashMap<>();
    }

    public PlayerData(UUID uuid, String name) {
        this();
        this.uniqueId = uuid;
        this.name = name;
    }

    /**
     * Must run before stats are used, since statRegistry stays null until here.
     */
    public void initialize(AbstractPlayer player) {
        this.entity = player;
        this.statRegistry = new StatRegistry(MythicBukkit.inst().getStatManager(), this);

        this.variables.setPlayerData(this);
    }

    /**
     * Creates a new registry when the field is null, so every cooldown method below has a registry
     * to work with.
     */
    private CooldownRegistry getSkillCooldownRegistry() {
        if (this.skillCooldowns == null) {
            this.skillCooldowns = new CooldownRegistry();
        }
        return this.skillCooldowns;
    }

    @Override
    public void setSkillCooldownMillis(AbstractSkill skill, double milliseconds) {
        // Positive durations start a cooldown, truncated to whole milliseconds (1500.9 becomes
        // 1500); zero or negative durations clear any cooldown for the skill instead.
        if (milliseconds > 0) {
            getSkillCooldownRegistry().setCooldown(skill.getUuid(), skill.getCharges(), skill.getCooldownMode(), (long) milliseconds);
            return;
        }
        getSkillCooldownRegistry().clearCooldown(skill.getUuid());
    }

    @Override
    public double getSkillCooldownRemainingMillis(AbstractSkill skill) {
        return getSkillCooldownRegistry().getRemainingCooldownMillis(skill.getUuid(), skill.getCharges(), skill.getCooldownMode());
    }

    @Override
    public boolean isSkillOnCooldown(AbstractSkill skill) {
        return getSkillCooldownRegistry().isOnCooldown(skill.getUuid(), skill.getCharges(), skill.getCooldownMode());
    }

    public boolean isSkillRecharging(AbstractSkill skill) {
        return getSkillCooldownRegistry().isRecharging(skill.getUuid(), skill.getCharges(), skill.getCooldownMode());
    }

    public int getAvailableSkillCharges(AbstractSkill skill) {
        return getSkillCooldownRegistry().getAvailableCharges(skill.getUuid(), skill.getCharges(), skill.getCooldownMode());
    }

    public int getOverflowSkillCharges(AbstractSkill skill) {
        return getSkillCooldownRegistry().getOverflowCharges(skill.getUuid(), skill.getCharges(), skill.getCooldownMode());
    }

    public boolean consumeSkillCharge(AbstractSkill skill, long cooldownMillis) {
        return getSkillCooldownRegistry().consumeCharge(skill.getUuid(), skill.getCharges(), skill.getCooldownMode(), cooldownMillis);
    }

    public void addSkillCharges(AbstractSkill skill, int amount, ChargeRestoreOrder order, boolean ignoreCap) {
        getSkillCooldownRegistry().addCharges(
                skill.getUuid(),
                skill.getCharges(),
                skill.getCooldownMode(),
                amount,
                order,
                ignoreCap
        );
    }

    /**
     * Swapping in a new registry drops every cooldown and charge record held for this player.
     */
    public void clearSkillCooldowns() {
        getSkillCooldownRegistry().purgeExpired();
        this.skillCooldowns = new CooldownRegistry();
    }

    @Override
    public void addChild(AbstractEntity entity) {
        this.children.add(entity);
    }

    @Override
    public void removeChild(AbstractEntity entity) {
        this.children.remove(entity);
    }

    /**
     * Missing keys count as 0, so addPity(2.5, "x") on a fresh profile stores 2.5 and a following
     * removePity(1, "x") leaves 1.5.
     */
    public void addPity(double amount, String key) {
        this.pity.put(key, getPity(key) + amount);
    }

    /**
     * Removing the key makes getPity report 0 again.
     */
    public void resetPity(String key) {
        this.pity.remove(key);
    }

    public void setPity(double amount, String key) {
        this.pity.put(key, amount);
    }

    /**
     * No lower bound is applied, so removing more than is stored leaves a negative value.
     */
    public void removePity(double amount, String key) {
        this.pity.put(key, getPity(key) - amount);
    }

    public double getPity(String key) {
        return pity.getOrDefault(key, 0d);
    }

    public void savePersistentAura(AuraPersistenceData data) {
        // Ignores null data or a null or empty id; saving again under the same id replaces the
        // earlier entry.
        if (data == null || data.id == null || data.id.isEmpty()) return;
        persistentAuras.put(data.id, data);
    }

    public void removePersistentAura(String id) {
        if (id == null || id.isEmpty()) return;
        persistentAuras.remove(id);
    }

}
