/*
 * Spawns a configured number of mobs at or around a target location, either custom mob types from
 * the mob manager or plain entity types, and sets up each one after it spawns. The constructor
 * reads every option from the line config and queues second-pass lookups for a static type and for
 * the follow-up skill. castAtLocation resolves the type, falling back to a lookup on each cast for
 * placeholder types. For each mob it then picks a spot, sets facing, spawns the mob and gives it a
 * random velocity, links it to the caster and runs the follow-up skill with the new mob as its
 * only target. castAtEntity reuses the same path with the entity's location.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

@MythicMechanic(name = "summon", aliases = { "spawnMob", "spawnMobs", "pirateSummon" }, description = "Summons mobs at the target location", author = "Kestrel")
public class SummonMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
	// When the type is static, the second pass fills these: the custom mob first, and the entity
	// type only if that lookup fails. They stay null for placeholder types.
	protected MythicMob mm;
	protected BukkitEntityType me;
	protected PlaceholderString strType;
	protected PlaceholderInt amount;
	protected PlaceholderDouble level;
	protected PlaceholderFloat yaw;
	protected PlaceholderFloat pitch;
	// Any value above 0 sends each spawn through the safe-location search, while 0 places every
	// mob exactly at the target.
	protected int noise;
	protected int yNoise;
	// Scales the random launch velocity; 0 makes every component 0, so summons start at rest.
	protected double force;
	protected double yForce;
	protected boolean summonerIsOwner;
	protected boolean summonerIsParent;
	protected boolean summonerIsFaction;
	protected boolean yUpOnly;
	protected boolean onSurface;
	protected boolean inheritFaction;
	protected boolean inheritThreatTable;
	protected boolean copyThreatTable;
	protected boolean inheritDespawnOption;
	// When false, facing is copied from the caster's location rather than from the target.
	protected boolean useTargetYaw;
	protected boolean useTargetPitch;

	@MythicField(name = "onSummon", aliases = { "then" }, version = "4.14", description = "Skill to execute when the destination is reached")
	protected Optional<Skill> onSummonSkill = Optional.empty();

	// Raw name held until the second pass turns it into onSummonSkill; null means no follow-up
	// skill.
	protected String onSummonSkillName;

	public SummonMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Casts spawn entities and set their velocity, and this level restricts the mechanic to
		// synchronous execution.
		this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
		this.amount = mlc.getPlaceholderInteger(new String[] { "amount", "a" }, 1, new String[0]);
		// -1.0 acts as a sentinel that castAtLocation replaces with the caster's level, so only an
		// explicit value overrides it.
		this.level = mlc.getPlaceholderDouble(new String[] { "level", "l" }, -1.0, new String[0]);
		// A null default lets castAtLocation tell an unset yaw from a set one and fall back to
		// caster or target facing.
		this.yaw = mlc.getPlaceholderFloat(new String[] { "yaw" }, null, new String[0]);
		this.pitch = mlc.getPlaceholderFloat(new String[] { "pitch" }, null, new String[0]);
		this.noise = mlc.getInteger(new String[] { "noise", "n", "radius", "r" }, 0);
		// The vertical value defaults to the horizontal one, so setting only noise=3 also passes 3
		// as the vertical spread.
		this.yNoise = mlc.getInteger(new String[] { "ynoise", "yn", "yradius", "yr" }, this.noise);
		this.yUpOnly = mlc.getBoolean(new String[] { "yradiusuponly", "yradiusonlyup", "yruo", "yu" }, false);
		this.force = mlc.getDouble(new String[] { "force", "f", "velocity", "v" }, 0.0D);
		// The vertical force chains its default the same way, to the horizontal force.
		this.yForce = mlc.getDouble(new String[] { "yforce", "yf", "yvelocity", "yv" }, this.force);
		this.onSurface = mlc.getBoolean(new String[] { "onsurface", "os", "s" }, false);
		this.copyThreatTable = mlc.getBoolean(new String[] { "copythreattable", "ctt" }, false);
		this.inheritFaction = mlc.getBoolean(new String[] { "inheritfaction", "if" }, true);
		this.inheritThreatTable = mlc.getBoolean(new String[] { "inheritthreattable", "itt" }, false);
		this.summonerIsOwner = mlc.getBoolean(new String[] { "summonerisowner", "sio" }, true);
		this.summonerIsParent = mlc.getBoolean(new String[] { "summonerisparent", "sip" }, true);
		this.summonerIsFaction = mlc.getBoolean(new String[] { "summonerisfaction", "sif" }, false);
		this.inheritDespawnOption = mlc.getBoolean(new String[] { "inheritdespawn", "inheritdespawnoption", "ido" }, false);
		// With no type given, the mechanic falls back to SKELETON.
		this.strType = mlc.getPlaceholderString(new String[] { "type", "t", "mob", "m" }, "SKELETON");
		if (this.strType.isStatic()) {
			// Static types are resolved once, after all mobs have been loaded
			this.getPlugin().getSkillManager().queueSecondPass(() -> {
				// The mob manager lookup wins, and the entity type is tried only when no custom
				// mob has that name.
				this.mm = this.getPlugin().getMobManager().getMythicMob(this.strType.get()).orElse(null);
				if (this.mm == null) {
					this.me = BukkitEntityType.getMythicEntity(this.strType.get());
					if (this.me == null) {
						MythicLogger.errorMechanicConfig(this, mlc, "The 'type' attribute must be a valid MythicMob or MythicEntity type.");
					}
				}

			});
		} else {
			// A placeholder type can change from cast to cast, so nothing is cached here and
			// castAtLocation resolves it every time.
			this.mm = null;
			this.me = null;
		}

		this.onSummonSkillName = mlc.getString(new String[] { "onsummonskill", "onsummon", "then" });
		// Deferred like the type lookup; with no name configured, onSummonSkill stays empty.
		this.getManager().queueSecondPass(() -> {
			if (this.onSummonSkillName != null) {
				this.onSummonSkill = this.getManager().getSkill(file, this, this.onSummonSkillName);
			}

		});
	}

	// Resolves the type, then runs one of four loops chosen by custom mob versus entity type and
	// by noise above 0 or not.
	@Override
	public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
		// Evaluated once per cast. A value of 0 or below runs no loop, yet the cast still returns
		// SUCCESS.
		int i = this.amount.get(data);
		double dLevel = this.level.get(data);
		// Example: with level unset it reads -1.0 and becomes the caster's level, say 5, while
		// level=3 stays 3.
		dLevel = dLevel == -1.0 ? data.getCaster().getLevel() : dLevel;
		MythicMob mythicSpawnType = this.mm;
		BukkitEntityType bukkitEntityType = this.me;
		// The chain stops at the first hit, so a cached or newly found custom mob skips the entity
		// lookup. The error is logged only when every lookup fails, and the final else branch then
		// logs again and returns.
		if (mythicSpawnType == null && (mythicSpawnType = this.getPlugin().getMobManager().getMythicMob(this.strType.get(data)).orElse(null)) == null && (bukkitEntityType = BukkitEntityType.getMythicEntity(this.strType.get(data))) == null) {
			MythicLogger.error("The 'type' attribute must be a valid MythicMob or MythicEntity type. Spawned from a placeholder summon mechanic, no MLC available. Mob String: " + this.strType.get());
		}

		SkillMetadata summonData;
		AbstractLocation l;
		int height;
		SkillCaster skillCaster;
		if (mythicSpawnType != null) {
			if (this.noise > 0) {
				for (int x = 1; x <= i; ++x) {
					// A custom mob without a mythic entity uses height 2 for the safe-spot search.
					height = mythicSpawnType.getMythicEntity() == null ? 2 : mythicSpawnType.getMythicEntity().getHeight();
					// Each mob gets its own search result, so with amount=3 and noise=4 the three
					// can land on different spots.
					l = MobExecutor.findSafeSpawnLocation(target, this.noise, this.yNoise, height, this.yUpOnly, this.onSurface);
					// An explicit yaw placeholder is evaluated again for every mob.
					if (this.yaw != null) {
						l.setYaw(this.yaw.get(data));
					} else {
						l.setYaw((this.useTargetYaw ? target : data.getCaster().getLocation()).getYaw());
					}

					if (this.pitch != null) {
						l.setPitch(this.pitch.get(data));
					} else {
						l.setPitch((this.useTargetPitch ? target : data.getCaster().getLocation()).getPitch());
					}

					// spawn may return null; that mob then gets no velocity, no linking and no
					// follow-up skill.
					ActiveMob summoned = mythicSpawnType.spawn(l, dLevel, SpawnReason.SUMMON);
					if (summoned != null) {
						// Each component is (r - 0.5) times its force, so r = 0.8 with force 2
						// gives 0.6 and r = 0.2 gives -0.6. yForce scales only the vertical part.
						summoned.getEntity().setVelocity(new AbstractVector((Numbers.randomDouble() - 0.5D) * this.force, (Numbers.randomDouble() - 0.5D) * this.yForce, (Numbers.randomDouble() - 0.5D) * this.force));
						MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", this.strType, l.toString());
						skillCaster = data.getCaster();
						// Faction, despawn mode and threat options are applied only when the
						// caster is itself an ActiveMob.
						if (skillCaster instanceof ActiveMob) {
							ActiveMob am = (ActiveMob) skillCaster;
							if (this.summonerIsOwner) {
								summoned.setParent(am);
								// The parent is stored as the ActiveMob object, while the owner is
								// the caster entity's UUID.
								summoned.setOwner(data.getCaster().getEntity().getUniqueId());
							}

							if (this.inheritFaction) {
								summoned.setFaction(am.getFaction());
							}

							if (this.inheritDespawnOption) {
								summoned.setDespawnMode(am.getDespawnMode());
							}

							if (am.hasThreatTable()) {
								// copyThreatTable takes precedence and imports a clone.
								// inheritThreatTable instead passes the caster's table object
								// itself. Either way the summon then targets its highest-threat
								// entry.
								if (this.copyThreatTable) {
									try {
										summoned.importThreatTable(am.getThreatTable().clone());
										summoned.getThreatTable().targetHighestThreat();
									} catch (CloneNotSupportedException e1) {
										// If cloning fails the trace is printed, and the summon
										// gets neither an imported table nor retargeting.
										e1.printStackTrace();
									}
								} else if (this.inheritThreatTable) {
									summoned.importThreatTable(am.getThreatTable());
									summoned.getThreatTable().targetHighestThreat();
								}
							}
						} else if (this.summonerIsOwner) {
							summoned.setParent(data.getCaster());
							summoned.setOwner(data.getCaster().getEntity().getUniqueId());
						}

						if (this.onSummonSkill.isPresent()) {
							// The cast data is deep-cloned so that clearing targets for the
							// follow-up skill leaves the caller's targets untouched; the new mob
							// becomes the only entity target.
							summonData = data.deepClone();
							summonData.getEntityTargets().clear();
							summonData.setEntityTarget(summoned.getEntity());
							this.onSummonSkill.get().execute(summonData);
						}
					}
				}
			} else {
				// With no noise, every mob spawns at the same target location.
				for (int x = 1; x <= i; ++x) {
					if (this.yaw != null) {
						// Facing is written onto the target location object itself, so the cast
						// changes the location passed in.
						target.setYaw(this.yaw.get(data));
					} else {
						target.setYaw((this.useTargetYaw ? target : data.getCaster().getLocation()).getYaw());
					}

					if (this.pitch != null) {
						target.setPitch(this.pitch.get(data));
					} else {
						target.setPitch((this.useTargetPitch ? target : data.getCaster().getLocation()).getPitch());
					}

					ActiveMob summoned = mythicSpawnType.spawn(target, dLevel, SpawnReason.SUMMON);
					if (summoned != null) {
						summoned.getEntity().setVelocity(new AbstractVector((Numbers.randomDouble() - 0.5D) * this.force, (Numbers.randomDouble() - 0.5D) * this.yForce, (Numbers.randomDouble() - 0.5D) * this.force));
						MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", this.strType, target.toString());
						skillCaster = data.getCaster();
						if (skillCaster instanceof ActiveMob) {
							ActiveMob am = (ActiveMob) skillCaster;
							if (this.summonerIsOwner) {
								summoned.setParent(am);
								summoned.setOwner(data.getCaster().getEntity().getUniqueId());
							}

							if (this.inheritFaction) {
								summoned.setFaction(am.getFaction());
							}

							if (this.inheritDespawnOption) {
								summoned.setDespawnMode(am.getDespawnMode());
							}

							if (this.copyThreatTable) {
								try {
									summoned.importThreatTable(am.getThreatTable().clone());
									summoned.getThreatTable().targetHighestThreat();
								} catch (CloneNotSupportedException e1) {
									e1.printStackTrace();
								}
							} else if (this.inheritThreatTable) {
								summoned.importThreatTable(am.getThreatTable());
								summoned.getThreatTable().targetHighestThreat();
							}
						} else if (this.summonerIsOwner) {
							summoned.setParent(data.getCaster());
							summoned.setOwner(data.getCaster().getEntity().getUniqueId());
						}

						if (this.onSummonSkill.isPresent()) {
							summonData = data.deepClone();
							summonData.getEntityTargets().clear();
							summonData.setEntityTarget(summoned.getEntity());
							this.onSummonSkill.get().execute(summonData);
						}
					}
				}
			}

			return SkillResult.SUCCESS;
		} else if (bukkitEntityType != null) {
			Entity entity;
			if (this.noise > 0) {
				for (int x = 1; x <= i; ++x) {
					height = bukkitEntityType.getHeight();
					// The same safe-spot search is used here, with the height taken from the
					// entity type.
					l = MobExecutor.findSafeSpawnLocation(target, this.noise, this.yNoise, height, this.yUpOnly, this.onSurface);
					// BukkitAdapter converts in both directions: the abstract location to a Bukkit
					// one here, and the spawned Bukkit entity back to an abstract one for the
					// follow-up target.
					entity = bukkitEntityType.spawn(BukkitAdapter.adapt(l), SpawnReason.SUMMON);
					entity.setVelocity(new Vector((Numbers.randomDouble() - 0.5D) * this.force, (Numbers.randomDouble() - 0.5D) * this.yForce, (Numbers.randomDouble() - 0.5D) * this.force));
					if (this.onSummonSkill.isPresent()) {
						summonData = data.deepClone();
						summonData.getEntityTargets().clear();
						summonData.setEntityTarget(BukkitAdapter.adapt(entity));
						this.onSummonSkill.get().execute(summonData);
					}

					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1} with noise", this.strType, l.toString());
				}
			} else {
				for (int x = 1; x <= i; ++x) {
					// Every entity spawns at the unmodified target, since this branch sets no
					// facing.
					entity = bukkitEntityType.spawn(BukkitAdapter.adapt(target), SpawnReason.SUMMON);
					entity.setVelocity(new Vector((Numbers.randomDouble() - 0.5D) * this.force, (Numbers.randomDouble() - 0.5D) * this.yForce, (Numbers.randomDouble() - 0.5D) * this.force));
					if (this.onSummonSkill.isPresent()) {
						summonData = data.deepClone();
						summonData.getEntityTargets().clear();
						summonData.setEntityTarget(BukkitAdapter.adapt(entity));
						this.onSummonSkill.get().execute(summonData);
					}

					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Summoning {0} at {1}", this.strType, target.toString());
				}
			}

			return SkillResult.SUCCESS;
		} else {
			// An unknown type is logged but still reported as SUCCESS, so the result alone does
			// not tell it apart from a real summon.
			MythicLogger.error("SummonMechanic: Mob Type {0} not found", this.strType);
			return SkillResult.SUCCESS;
		}
	}

	// Summons at the target entity's current location, ignores castAtLocation's result and returns
	// SUCCESS.
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		this.castAtLocation(data, target.getLocation());
		return SkillResult.SUCCESS;
	}
}
