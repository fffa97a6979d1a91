/*
 * Gives an ordinary entity real caster state where SkillCaster only has no-op defaults: a
 * damage-skill flag, a global cooldown count, a set of child entities and per-skill cooldowns.
 * Cooldowns are stored as absolute wall-clock deadlines, so setSkillCooldownMillis,
 * getSkillCooldownRemainingMillis and isSkillOnCooldown all meet through System.currentTimeMillis.
 */
package io.lumine.mythic.api.mobs;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.AbstractSkill;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A caster for any entity that is neither a Mythic mob nor a player profile: level 1, power 1,
 * with its own cooldowns and children.
 */
public class GenericCaster implements SkillCaster {

    private final AbstractEntity entity;
    /**
     * A concurrent set, so children can be added and removed while another thread iterates the
     * collection returned by getChildren; duplicates collapse to one entry.
     */
    private final Collection<AbstractEntity> children = Sets.newConcurrentHashSet();
    /**
     * Maps each skill to the epoch millisecond at which its cooldown ends; entries are overwritten
     * on each set and never removed here.
     */
    private final Map<AbstractSkill, Long> cooldowns = new ConcurrentHashMap<>();
    private boolean usingDamageSkill = false;
    private int globalCooldown = 0;

    public GenericCaster(AbstractEntity entity) {
        this.entity = entity;
    }

    @Override
    public AbstractEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isUsingDamageSkill() {
        return usingDamageSkill;
    }

    @Override
    public void setUsingDamageSkill(boolean using) {
        this.usingDamageSkill = using;
    }

    @Override
    public int getGlobalCooldown() {
        return globalCooldown;
    }

    @Override
    public void setGlobalCooldown(int ticks) {
        this.globalCooldown = ticks;
    }

    @Override
    public Collection<AbstractEntity> getChildren() {
        return children;
    }

    @Override
    public void addChild(AbstractEntity entity) {
        children.add(entity);
    }

    @Override
    public void removeChild(AbstractEntity entity) {
        children.remove(entity);
    }

    @Override
    public void setSkillCooldownMillis(AbstractSkill skill, double milliseconds) {
        // The fraction is truncated, so with the clock at 1000 a call with 500.7 stores 1500; a
        // zero or negative length stores a deadline already reached.
        cooldowns.put(skill, System.currentTimeMillis() + (long) milliseconds);
    }

    @Override
    public double getSkillCooldownRemainingMillis(AbstractSkill skill) {
        final Long until = cooldowns.get(skill);
        if (until == null) return 0;
        // Clamped at zero, so a deadline in the past reads as no cooldown rather than a negative
        // time.
        return Math.max(0, until - System.currentTimeMillis());
    }

    @Override
    public boolean isSkillOnCooldown(AbstractSkill skill) {
        // Strictly greater than zero, so at the exact deadline millisecond the skill is already
        // usable.
        return getSkillCooldownRemainingMillis(skill) > 0;
    }

    @Override
    public String toString() {
        return "GenericCaster{" + entity + "}";
    }
}
