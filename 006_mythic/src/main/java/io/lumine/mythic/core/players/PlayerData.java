/*
 * Holds one player's profile: identity, creation timestamp, skill variables and per-category pity
 * amounts, which are the non-transient state. The transient fields hold the live player entity, a
 * stat registry, child entities and a damage-skill flag, which belong to the running session.
 * initialize must run before getEntity or getStatRegistry return anything, since both stay null
 * until then. Pity is a map of category to double, where a category with no entry counts as 0.
 */
package io.lumine.mythic.core.players;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.variables.VariableHolder;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public class PlayerData implements Profile, SkillCaster, VariableHolder {

    private UUID uniqueId;
    private String name;
    /**
     * Taken from the clock when the object is constructed, including through the no-arg
     * constructor.
     */
    private long timestamp = System.currentTimeMillis();
    private VariableRegistry variables = new VariableRegistry();

    private transient AbstractPlayer entity;
    private transient boolean usingDamageSkill = false;
    private transient StatRegistry statRegistry;
    /**
     * A concurrent set lets children be added and removed while another thread iterates it,
     * without a ConcurrentModificationException.
     */
    private transient Collection<AbstractEntity> children = Sets.newConcurrentHashSet();

    // Pity amounts per category
    private HashMap<String, Double> pity = new HashMap<>();

	/**
	 * Leaves uniqueId and name null, but the field initializers above still run.
	 */
	public PlayerData() {
	}

    public PlayerData(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    /**
     * Each call binds the live player and builds a new stat registry, replacing any previous one.
     */
    public void initialize(AbstractPlayer player) {
        this.entity = player;
        this.statRegistry = new StatRegistry(MythicBukkit.inst().getStatManager(), this);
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
     * Adds to the pity
     * @param amount the amount to add
     */
    public void addPity(double amount, String category) {
        // Missing categories start from 0; for example, a stored 2.5 plus 1.0 becomes 3.5.
        this.pity.put(category, getPity(category) + amount);
    }

    /**
     * Resets the pity
     */
    public void resetPity(String category) {
        // After removal getPity returns 0, the same as for a category never set.
        this.pity.remove(category);
    }

    /**
     * Sets the pity
     * @param amount the amount to set
     */
    public void setPity(double amount, String category) {
        this.pity.put(category, amount);
    }

    /**
     * Subtracts from the pity
     * @param amount the amount to subtract
     */
    public void removePity(double amount, String category) {
        // No lower bound is applied, so 1.0 minus 3.0 stores -2.0.
        this.pity.put(category, getPity(category) - amount);
    }

    /**
     * Gets the current pity
     * @return the current pity
     */
    public double getPity(String category) {
        return pity.getOrDefault(category, 0d);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public VariableRegistry getVariables() {
        return variables;
    }

    @Override
    public AbstractPlayer getEntity() {
        return entity;
    }

    @Override
    public boolean isUsingDamageSkill() {
        return usingDamageSkill;
    }

    @Override
    public void setUsingDamageSkill(boolean usingDamageSkill) {
        this.usingDamageSkill = usingDamageSkill;
    }

    @Override
    public StatRegistry getStatRegistry() {
        return statRegistry;
    }

    @Override
    public Collection<AbstractEntity> getChildren() {
        return children;
    }

	/**
	 * Returns the live map, so changes made through it alter this profile's pity directly.
	 */
	public HashMap<String, Double> getPity() {
		return pity;
	}
}
