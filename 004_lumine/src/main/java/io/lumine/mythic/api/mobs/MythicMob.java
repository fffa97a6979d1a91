/*
 * Describes a configured mob type: its identity and source (internal name, pack, file, config),
 * display, attribute, option and drop settings, and skills grouped by trigger. Spawning produces
 * an ActiveMob at a location and level. The applyMobOptions, applyMobVolatileOptions and
 * applySpawnModifiers methods each take and return an ActiveMob, so settings can be applied to an
 * existing instance. The only logic shown is in two default methods: one reads the Hidden config
 * flag, and the other supplies SpawnReason.OTHER to the shortest spawn overload.
 */
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractBossBar;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.MythicEntityType;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.DespawnMode;
import io.lumine.mythic.core.mobs.model.MobModel;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

/**
 * Extending Comparable lets mob types be sorted or kept in sorted collections; the order itself
 * comes from each implementation's compareTo.
 */
public interface MythicMob extends Comparable<MythicMob>  {

	public String getInternalName();

	public Pack getPack();

	public File getFile();

	public void buildCache();

	public PlaceholderString getDisplayName();

    public void setDisplayName(PlaceholderString newDisplayName);

    public MythicEntityType getEntityType();

    public void setEntityType(MythicEntityType newType);

    public String getEntityTypeString();

    public BukkitEntityType getMythicEntity();

    public DespawnMode getDespawnMode();

    public String getEggDisplay();

    public io.lumine.mythic.api.adapters.AbstractItemStack getEgg();

    /**
     * Several flags are returned as the Boolean wrapper rather than boolean, so unboxing one in a
     * condition throws NullPointerException if an implementation returns null.
     */
    public Boolean getDamageLeaderboard();

    public String getStatValueDisplay(io.lumine.mythic.core.skills.stats.StatType type);

    public void setStatValue(io.lumine.mythic.core.skills.stats.StatType type, String value);

    /**
     * Reads the Hidden key from getConfig() on every call instead of caching it; a missing key
     * yields false, so isHidden is false unless the config sets Hidden to true.
     */
    default boolean isHidden() { return getConfig().getBoolean("Hidden", false); }

    public MobModel getModel();

    public DropTable getDropTable();

    public DropTable getEquipmentTable();

    public Boolean getOptionLockPitch();

    public Map<String, Double> getDamageModifiers();

    public Map<String, Double> getEntityDamageModifiers();

    public String getAiNavigator();

	public boolean isUsingTimers();

	public int getNoDamageTicks();

	public int getMaxAttackRange();

	public int getMaxAttackableRange();

	public int getMaxThreatDistance();

	public boolean isUseCustomNameplate();

	public Boolean getRepeatAllSkills();

    public Boolean getPreventOtherDrops();

    public Boolean getPreventRandomEquipment();

    public Boolean getPreventLeashing();

    public Boolean getPreventRename();

    public Boolean getPreventEndermanTeleport();

    public Boolean getPreventItemPickup();

    public Boolean getPreventSilverfishInfection();

    public Boolean getPreventSunburn();

    public Boolean getPreventExploding();

    public Boolean getPreventMobKillDrops();

    public Boolean getPreventTransformation();

    public Boolean getPreventMounts();

    public Boolean getPassthroughDamage();

    public Boolean getApplyInvisibility();

    public Boolean getDigOutOfGround();

    public Boolean getUsesHealthBar();

    public double getSpawnVelocityX();

    public double getSpawnVelocityXMax();

    public double getSpawnVelocityY();

    public double getSpawnVelocityYMax();

    public double getSpawnVelocityZ();

    public double getSpawnVelocityZMax();

    public Boolean getSpawnVelocityXRange();

    public Boolean getSpawnVelocityYRange();

    public Boolean getSpawnVelocityZRange();

    public PlaceholderString getDisguise();

    public boolean isFakePlayer();

    public MythicConfig getConfig();

    /**
     * Convenience overload that fills in SpawnReason.OTHER; for example, spawn(loc, 5) behaves as
     * spawn(loc, 5, SpawnReason.OTHER). Callers that need a specific reason, a spawn callback or a
     * spawner use the longer overloads.
     */
    public default ActiveMob spawn(AbstractLocation location, double level) {
        return spawn(location, level, SpawnReason.OTHER);
    }

    ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason);

    /**
     * The onSpawn consumer receives a Bukkit Entity, and the longest overload also passes a
     * MythicSpawner.
     */
    ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason, Consumer<Entity> onSpawn);

    ActiveMob spawn(AbstractLocation location, double level, SpawnReason spawnReason, Consumer<Entity> onSpawn, MythicSpawner mythicSpawner);

    /**
     * Each apply method takes an ActiveMob and returns one, so calls can be chained; only
     * applyMobOptions is given the level explicitly.
     */
    ActiveMob applyMobOptions(ActiveMob activeMob, double level);

    ActiveMob applyMobVolatileOptions(ActiveMob activeMob);

    ActiveMob applySpawnModifiers(ActiveMob activeMob);

	/**
	 * Skills are keyed by SkillTrigger: getSkills and hasSkills look up one trigger, executeSkills
	 * takes a trigger plus SkillMetadata, and executeSignalSkill selects by a signal string
	 * instead.
	 */
	public void executeSkills(SkillTrigger trigger, SkillMetadata data);

    public void executeSignalSkill(String signal, SkillMetadata data);

	public Queue<SkillMechanic> getSkills(SkillTrigger trigger);

    public boolean hasSkills(SkillTrigger trigger);

    public Queue<SkillMechanic> getTimerSkills();

    public PlaceholderDouble getAttrHealth();

    public void setAttrHealth(PlaceholderDouble value);

    public PlaceholderDouble getAttrDamage();

    public void setAttrDamage(PlaceholderDouble value);

    public PlaceholderDouble getAttrArmor();

    public void setAttrArmor(PlaceholderDouble value);

    public PlaceholderDouble getAttrMovementSpeed();

    public void setAttrMovementSpeed(PlaceholderDouble value);

    public double getPerLevelHealth();

    public double getPerLevelDamage();

    public double getPerLevelPower();

    public PlaceholderDouble getArmor();

    public double getPerLevelArmor();

    /**
     * Overloads taking an ActiveMob or a level return a plain double for that case, while the
     * no-argument forms return the PlaceholderDouble itself; the getPerLevel values are separate
     * plain doubles.
     */
    public double getArmor(ActiveMob mob);

    public PlaceholderDouble getDamage();

    public double getDamage(ActiveMob am);

    public double getMovementSpeed(ActiveMob am);

    public double getReviveHealth(ActiveMob am);

    public double getFlyingSpeed(ActiveMob am);

    public double getKnockbackResistance(double level);

    public double getAttackSpeed(double level);

    public boolean hasFaction();

    public String getFaction();

    public void setFaction(String f);

    public PlaceholderDouble getHealth();

    public double getHealth(ActiveMob am);

    boolean getIsInvincible();

    boolean usesThreatTable();

    boolean usesImmunityTable();

    boolean getThreatTableUseDamageTaken();

    boolean getThreatTableDecaysUnreachable();

    public List<String> getLevelModifiers();

    public List<String> getAIGoalSelectors();

    public List<String> getAITargetSelectors();

    public boolean hasKillMessages();

    public PlaceholderString getKillMessage();

    public boolean getIsInteractable();

    public boolean usesBossBar();

    public int getBossBarRangeSquared();

    public Optional<AbstractBossBar> getBossBar();

    public PlaceholderString getBossBarTitle();

    public boolean getShowHealthInChat();

    public boolean getShowNameOnDamaged();

    Map<String, PlaceholderDouble> getStats();

    float getSpeechBubbleOffset();

    VariableRegistry getDefaultVariables();

}
