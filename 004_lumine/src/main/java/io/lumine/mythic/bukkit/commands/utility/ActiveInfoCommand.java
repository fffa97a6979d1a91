/*
 * Reports diagnostic details about one server entity, found by the UUID given as the first
 * argument, to whoever runs the command. onCommand looks up the entity and prints its ids. It then
 * prints whether the mob manager tracks it as an active mob and whether the entity is in the
 * ignored (void) list. After that it branches. A tracked mob gets its mob type, level, health,
 * damage, power, stance, spawner, owner, parent, faction and threat table. Any other entity gets
 * plain Bukkit state such as health, player hunger and flight. A missing argument, a malformed
 * UUID or an unknown UUID all end with the same single error message.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ActiveInfoCommand extends Command<MythicBukkit> {

    public ActiveInfoCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Stays null unless both parsing and lookup succeed, so the one null check below covers
        // three cases: no argument, text that is not a UUID (UUID.fromString throws
        // IllegalArgumentException, swallowed here), and a UUID with no loaded entity
        // (Bukkit.getEntity returns null).
        Entity entity = null;
        if (args.length > 0) {
            try {
                entity = Bukkit.getEntity(UUID.fromString(args[0]));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (entity == null) {
            CommandHelper.sendError(sender, "You must target a valid entity!");
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Information About Entity: " + entity.getUniqueId());
        sender.sendMessage(ChatColor.GOLD + "EntityID: " + ChatColor.GRAY + entity.getEntityId());
        sender.sendMessage(ChatColor.GOLD + "UUID: " + ChatColor.GRAY + entity.getUniqueId());

        // The active-mob and void-list flags are separate lookups by UUID, so both lines print for
        // every entity, even one that is in neither set.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity.getUniqueId())){
            sender.sendMessage(ChatColor.GOLD + "Is Active MythicMob: " + ChatColor.GRAY + "TRUE");
        } else {
            sender.sendMessage(ChatColor.GOLD + "Is Active MythicMob: " + ChatColor.GRAY + "FALSE");
        }

        if (MythicBukkit.inst().getMobManager().isIgnoredEntity(entity.getUniqueId())){
            sender.sendMessage(ChatColor.GOLD + "Is In Void List: " + ChatColor.GRAY + "TRUE");
        } else {
            sender.sendMessage(ChatColor.GOLD + "Is In Void List: " + ChatColor.GRAY + "FALSE");
        }

        // Repeats the active-mob check above to choose the detailed branch. getMythicMobInstance
        // is only reached once the manager reports the UUID as active, which is why am is used
        // without a null check.
        if (MythicBukkit.inst().getMobManager().isActiveMob(entity.getUniqueId())) {
            ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(entity);

            // remountSpawner runs before any mob details are printed, so inspecting a tracked mob
            // with this command also triggers it each time. The FromSpawner line further down
            // reads getSpawner after this call.
            am.remountSpawner();
            sender.sendMessage(ChatColor.GOLD + "EntityType: " + ChatColor.GRAY + am.getType().getEntityType());
            sender.sendMessage(ChatColor.GOLD + "MythicType: " + ChatColor.GRAY + am.getType().getInternalName());
            sender.sendMessage(ChatColor.GOLD + "Location: " + ChatColor.GRAY + am.getLocation().toString());
            sender.sendMessage(ChatColor.GOLD + "Level: " + ChatColor.GRAY + am.getLevel());
            // TypeHealth comes from the mob type evaluated against this instance, +LevelHealth is
            // the type's per-level increment, and TargetHealth is the live entity's current
            // health, so the three values can differ.
            sender.sendMessage(ChatColor.GOLD + "TypeHealth: " + ChatColor.GRAY + am.getType().getHealth(am));
            sender.sendMessage(ChatColor.GOLD + "+LevelHealth: " + ChatColor.GRAY + am.getType().getPerLevelHealth());
            sender.sendMessage(ChatColor.GOLD + "TargetHealth: " + ChatColor.GRAY + am.getEntity().getHealth());
            // Damage is optional on the type and skipped when null, while the instance damage on
            // the next line always prints.
            if (am.getType().getDamage() != null) {
                sender.sendMessage(ChatColor.GOLD + "TypeDamage: " + ChatColor.GRAY + am.getType().getDamage().toString());
            }
            sender.sendMessage(ChatColor.GOLD + "TargetDamage: " + ChatColor.GRAY + am.getDamage());
            sender.sendMessage(ChatColor.GOLD + "+LevelPower: " + ChatColor.GRAY + am.getType().getPerLevelPower());
            sender.sendMessage(ChatColor.GOLD + "TargetPower: " + ChatColor.GRAY + am.getPower());
            sender.sendMessage(ChatColor.GOLD + "Current Stance: " + ChatColor.GRAY + am.getStance());

            if (am.getSpawner() != null)
                sender.sendMessage(ChatColor.GOLD + "FromSpawner: " + ChatColor.AQUA + am.getSpawner().getInternalName());

            // Prints the owner's name when Bukkit finds that player online; otherwise it prints
            // the raw UUID, so an offline owner still appears.
            if (am.getOwnerUUID().isPresent()) {
                Player player = Bukkit.getPlayer(am.getOwnerUUID().get());
                if (player == null) {
                    sender.sendMessage(ColorString.get("&6Owner: &f" + am.getOwnerUUID().get().toString()));
                } else {
                    sender.sendMessage(ColorString.get("&6Owner: &f" + player.getName()));
                }
            }

            // There are three outcomes. A resolvable player parent shows its name. A resolvable
            // non-player parent shows its UUID after &a. A recorded parent UUID that no longer
            // resolves shows that UUID after &e. The colour code therefore shows which case was
            // hit.
            if (am.getParentUUID().isPresent()) {
                if (am.getParent().isPresent()) {
                    AbstractEntity ent = am.getParent().get();
                    if (ent.isPlayer()) {
                        Player player = (Player) ent.getBukkitEntity();
                        sender.sendMessage(ColorString.get("&6Parent: &f" + player.getName()));
                    } else {
                        sender.sendMessage(ColorString.get("&6Parent: &a" + ent.getUniqueId()));
                    }
                } else {
                    sender.sendMessage(ColorString.get("&6Parent: &e" + am.getParentUUID().get()));
                }
            }

            if (am.getFaction() != null) {
                sender.sendMessage(ColorString.get("&6Faction&7: " + am.getFaction()));
            }

            // Gravity applies to any entity, but AI and leash state need the LivingEntity cast, so
            // those two lines are guarded by the instanceof check.
            sender.sendMessage(ColorString.get("&6Has Gravity&7: &f" + (entity.hasGravity() ? "TRUE" : "FALSE")));
            if (entity instanceof LivingEntity) {
                sender.sendMessage(ColorString.get("&6Has AI&7: &f" + (((LivingEntity) entity).hasAI() ? "TRUE" : "FALSE")));
                sender.sendMessage(ColorString.get("&6Is Leashed&7: &f" + (((LivingEntity) entity).isLeashed() ? "TRUE" : "FALSE")));
            }
            // isDead here is the mob instance's own flag, while the validity line below asks
            // Bukkit about the underlying entity, so the two lines can disagree.
            if (am.isDead()) {
                sender.sendMessage(ChatColor.GOLD + "Marked as Dead: " + ChatColor.GRAY + "TRUE");
            } else {
                sender.sendMessage(ChatColor.GOLD + "Marked as Dead: " + ChatColor.GRAY + "FALSE");
            }

            if (am.getEntity().isValid()) {
                sender.sendMessage(ChatColor.GOLD + "Marked as Valid: " + ChatColor.GRAY + "TRUE");
            } else {
                sender.sendMessage(ChatColor.GOLD + "Marked as Valid: " + ChatColor.GRAY + "FALSE");
            }
            if (am.hasThreatTable()) {
                sender.sendMessage(ChatColor.GOLD + "Using ThreatTable: " + ChatColor.GRAY + "TRUE");
                // The top holder, total threat and per-target list print only while the table
                // reports combat; otherwise only the not-in-combat line appears. For example,
                // targets A and B would each get a "* name (threat)" line under the header.
                if (am.getThreatTable().inCombat()) {
                    sender.sendMessage(ChatColor.GOLD + "Top Threat Target: " + ChatColor.GRAY + am.getThreatTable().getTopThreatHolder().getName() + " (" + am.getThreatTable().getTopTargetThreat() + ")");
                    sender.sendMessage(ChatColor.GOLD + "Total Threat: " + ChatColor.GRAY + am.getThreatTable().getTotalThreat());
                    sender.sendMessage(ChatColor.GOLD + "-- Threat Targets: ");
                    for (AbstractEntity threatTarget : am.getThreatTable().getAllThreatTargets()) {
                        sender.sendMessage(ChatColor.GOLD + "* " + threatTarget.getName() + " (" + am.getThreatTable().getThreat(threatTarget) + ")");
                    }
                } else {
                    sender.sendMessage(ChatColor.GOLD + "-- Mob Not In Combat");
                }
            } else {
                sender.sendMessage(ChatColor.GOLD + "Using ThreatTable: " + ChatColor.GRAY + "FALSE");
            }
        } else {
            // Entities not tracked as mobs get only Bukkit state. The LivingEntity and Player
            // checks are independent, so a player matches both and gets health, hunger and flight
            // lines. A non-living entity such as a dropped item gets only type, location, gravity,
            // dead and valid lines.
            sender.sendMessage(ColorString.get("&6EntityType&7: &f" + entity.getType().toString()));
            sender.sendMessage(ColorString.get("&6Location&7: &f" + entity.getLocation().toString()));
            if (entity instanceof LivingEntity) {
                sender.sendMessage(ColorString.get("&6Health&7: &f" + ((LivingEntity) entity).getHealth()));
                sender.sendMessage(ColorString.get("&6MaxHealth&7: &f" + ((LivingEntity) entity).getMaxHealth()));
            }
            // Pattern-matching instanceof binds player here, so no explicit cast is needed.
            if (entity instanceof Player player) {
                sender.sendMessage(ColorString.get("&6Food&7: &f" + player.getFoodLevel()));
                sender.sendMessage(ColorString.get("&6Saturation&7: &f" + player.getSaturation()));
                sender.sendMessage(ColorString.get("&6Is Flying&7: &f" + (player.isFlying() ? "TRUE" : "FALSE")));
                sender.sendMessage(ColorString.get("&6Is Gliding&7: &f" + (player.isGliding() ? "TRUE" : "FALSE")));
            }
            if (entity instanceof LivingEntity) {
                sender.sendMessage(ColorString.get("&6Has AI&7: &f" + (((LivingEntity) entity).hasAI() ? "TRUE" : "FALSE")));
                sender.sendMessage(ColorString.get("&6Is Leashed&7: &f" + (((LivingEntity) entity).isLeashed() ? "TRUE" : "FALSE")));
            }
            sender.sendMessage(ColorString.get("&6Has Gravity&7: &f" + (entity.hasGravity() ? "TRUE" : "FALSE")));
            sender.sendMessage(ColorString.get("&6Marked as Dead&7: &f" + (entity.isDead() ? "TRUE" : "FALSE")));
            sender.sendMessage(ColorString.get("&6Marked as Valid&7: &f" + (entity.isValid() ? "TRUE" : "FALSE")));
        }

        // Returns true on every path through the method, including the error return above.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.gettargetinfo";
    }

    @Override
    public boolean isConsoleFriendly() {
        // Console senders can run this command because the target comes from the UUID argument
        // rather than from the sender's view, and every report line goes through sendMessage.
        return true;
    }

    @Override
    public String getName() {
        return "activeinfo";
    }
}
