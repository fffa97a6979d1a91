/*
 * Implements the gettargetinfo command (alias gti). It finds the living entity the player is
 * looking at and prints a diagnostic report about it to the sender. After the header, it branches
 * on whether the mob manager tracks the target's UUID as an active Mythic mob. If it does, the
 * report is read from the ActiveMob: type settings, level, power, owner, parent, stats and threat
 * table. Otherwise it shows vanilla entity data, plus extra fields for player targets. Lines mix
 * three formatters (Text tag markup, ColorString ampersand codes and raw ChatColor constants), and
 * a missing target ends early with only an error.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class GetTargetInfoCommand extends Command<MythicBukkit>
{

    /**
     * Only hands the parent command on to the base Command.
     */
    public GetTargetInfoCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        // The cast requires the sender to be a player, which matches isConsoleFriendly returning
        // false.
        final Player p = (Player) sender;
        // Null when no living entity is targeted; that case stops with an error before any header
        // is sent.
        final LivingEntity l = MythicUtil.getTargetedEntity(p);
       if (l == null) {
            CommandHelper.sendError(sender, "你必须指定一个有效实体！");
            return true;
       }

        // The adapted wrapper is only read in the non-Mythic branch, for base and current damage.
        final AbstractEntity aEntity = BukkitAdapter.adapt(l);
        CommandHelper.sendHeader(sender);
        Text.sendMessage(sender, "<gold><bold>目标实体信息：</bold> <gray>");

        Text.sendMessage(sender, "<gray>- <gold>UUID: <white>" + l.getUniqueId());
        // Active-mob and ignored status are looked up separately by UUID, so each flag is reported
        // on its own.
        if (this.getPlugin().getMobManager().isActiveMob(l.getUniqueId())) {
            Text.sendMessage(sender, "<gray>- <gold>是否为 Mythic 生物: <white>" + "是");
        } else {
            Text.sendMessage(sender, "<gray>- <gold>是否为 Mythic 生物: <white>" + "否");
        }
        if (this.getPlugin().getMobManager().isIgnoredEntity(l.getUniqueId())) {
            Text.sendMessage(sender, "<gray>- <gold>是否在忽略列表中: <white>" + "是");
        } else {
            Text.sendMessage(sender, "<gray>- <gold>是否在忽略列表中: <white>" + "否");
        }

        // Repeats the active-mob lookup to choose the detailed branch; the ActiveMob itself is
        // then fetched through the static plugin instance rather than getPlugin().
        if (this.getPlugin().getMobManager().isActiveMob(l.getUniqueId())) {
            ActiveMob am = MythicBukkit.inst().getMobManager().getMythicMobInstance(l);

            // Runs before the spawner line further down, so that line reads the spawner after this
            // call has taken effect.
            am.remountSpawner();

            Text.sendMessage(sender, "<gray>- <yellow>实体类型<gray>: <white>" + am.getType().getEntityType());
            Text.sendMessage(sender, "<gray>- <yellow>Mythic 类型<gray>: <white>" + am.getType().getInternalName());
            Text.sendMessage(sender, "<gray>- <yellow>位置<gray>: <white>" + am.getLocation().toString());
            Text.sendMessage(sender, "<gray>- <yellow>等级<gray>: <white>" + am.getLevel());

            Text.sendMessage(sender, "<gray>- <yellow>生命值<gray>: <white>" + am.getEntity().getHealth());
            // Prints the type's health value for this mob, followed by the per-level bonus in
            // parentheses.
            Text.sendMessage(sender, "<gray>- <yellow>类型生命值<gray>: <white>" + am.getType().getHealth(am) + " <gray>(+<white>" + am.getType().getPerLevelHealth() + " <gray>每级)");
            Text.sendMessage(sender, "<gray>- <yellow>伤害<gray>: <white>" + am.getEntity().getDamage());
            // Type damage is optional; the line is skipped when the type defines none.
            if (am.getType().getDamage() != null) {
                Text.sendMessage(sender, "<gray>- <yellow>类型伤害<gray>: <white>" + am.getType().getDamage().toString());
            }

            Text.sendMessage(sender, "<gray>- <yellow>强度<gray>: <white>" + am.getPower() + "<gray>(<yellow>" + am.getType().getPerLevelPower() + " <gray>每级)");

            // p and d are the Bukkit entity's persistence flag and its remove-when-far-away flag;
            // the cast relies on the mob's Bukkit entity being a LivingEntity.
            Text.sendMessage(sender, "<gray>- <yellow>消失模式<gray>: <white>" + am.getType().getDespawnMode().toString() + "<gray>"+" (p: <aqua>" + am.getEntity().getBukkitEntity().isPersistent() + "<gray> d: " + "<aqua>" + ((LivingEntity)am.getEntity().getBukkitEntity()).getRemoveWhenFarAway() + "<gray>)");
            Text.sendMessage(sender, "<gray>- <yellow>姿态<gray>: <white>" + am.getStance());

            // Mobs without a source spawner skip this line.
            if (am.getSpawner() != null) {
                Text.sendMessage(sender, "<gray>- <yellow>来源刷怪笼<gray>: <white>" + am.getSpawner().getInternalName());
            }

            if (am.getOwner().isPresent()) {
                // Bukkit.getPlayer only resolves online players, so an offline owner falls back to
                // the raw UUID.
                Player player = Bukkit.getPlayer(am.getOwner().get());
                if (player == null) {
                    sender.sendMessage(ColorString.get("&6主人：&f" + am.getOwner().get().toString() + ""));
                } else {
                    sender.sendMessage(ColorString.get("&6主人：&f" + player.getName() + ""));
                }
            }
            // Three outcomes: a parent resolved as a player prints its name, one resolved as
            // another entity prints its UUID in green, and an unresolved parent prints the stored
            // UUID in yellow.
            if (am.getParentUUID().isPresent()) {
                if (am.getParent().isPresent()) {
                    AbstractEntity ent = am.getParent().get();
                    if (ent.isPlayer()) {
                        sender.sendMessage(ColorString.get("&6父实体：&f" + ((Player) ent.getBukkitEntity()).getName()));
                    } else {
                        sender.sendMessage(ColorString.get("&6父实体：&a" + ent.getUniqueId()));
                    }
                } else {
                    sender.sendMessage(ColorString.get("&6父实体：&e" + am.getParentUUID().get()+""));
                }
            }
            // Only reported when the mob has a faction set.
            if (am.getFaction() != null) {
                sender.sendMessage(ColorString.get("&6阵营&7: " + am.getFaction()));
            }
            // These three flags are read from the Bukkit entity l rather than through the
            // ActiveMob.
            Text.sendMessage(sender, "<gray>- <yellow>是否启用 AI<gray>: <white>" + (l.hasAI() ? "是" : "否"));
            Text.sendMessage(sender, "<gray>- <yellow>是否受重力影响<gray>: <white>" + (l.hasGravity() ? "是" : "否"));
            Text.sendMessage(sender, "<gray>- <yellow>是否被拴住<gray>: <white>" + (l.isLeashed() ? "是" : "否"));

            // The stats section, divider included, appears only when the registry holds entries.
            if (!am.getStatRegistry().isEmpty()) {
                Text.sendMessage(sender, "<red><strikethrough><bold>----</bold><strikethrough></red> <white>属性");

                StatRegistry statRegistry = am.getStatRegistry();
                for (StatType stat : statRegistry.getApplicableStats()) {
                    // Applicable stats with no data are skipped silently; each printed line shows
                    // the current value and then the base value.
                    statRegistry.getStatData(stat).ifPresent((statMap) -> {
                        Text.sendMessage(sender, "<green>* <gold>" + stat.getKey() + " <gray>- <yellow>" + statMap.get() + " <gray>(基础值 <aqua>" + statMap.getBaseValue() + "<gray>)");
                    });
                }
            }

            // Dead is the ActiveMob's own flag, while validity below comes from the wrapped
            // entity, so the two are read from different objects.
            if (am.isDead()) {
                sender.sendMessage(ChatColor.GOLD + "是否标记为死亡：" + ChatColor.GRAY + "是");
            } else {
                sender.sendMessage(ChatColor.GOLD + "是否标记为死亡：" + ChatColor.GRAY + "否");
            }

            if (am.getEntity().isValid()) {
                sender.sendMessage(ChatColor.GOLD + "是否有效：" + ChatColor.GRAY + "是");
            } else {
                sender.sendMessage(ChatColor.GOLD + "是否有效：" + ChatColor.GRAY + "否");
            }


            // Mobs without a threat table get a single "no" line and no threat details.
            if (am.hasThreatTable()) {
                sender.sendMessage(ChatColor.GOLD + "是否使用仇恨表：" + ChatColor.GRAY + "是");

                // Top holder, total and per-target threat are only printed in combat; outside
                // combat just a notice is sent.
                if (am.getThreatTable().inCombat()) {
                    sender.sendMessage(ChatColor.GOLD + "最高仇恨目标：" + ChatColor.GRAY + am.getThreatTable().getTopThreatHolder().getName() + " (" + am.getThreatTable().getTopTargetThreat() + ")");

                    sender.sendMessage(ChatColor.GOLD + "总仇恨值：" + ChatColor.GRAY + am.getThreatTable().getTotalThreat());

                    sender.sendMessage(ChatColor.GOLD + "-- 仇恨目标列表：");
                    // Each listed target's threat is looked up again in the table by entity.
                    for (AbstractEntity le : am.getThreatTable().getAllThreatTargets()) {
                        sender.sendMessage(ChatColor.GOLD + "* " + le.getName() + " (" + am.getThreatTable().getThreat(le) + ")");
                    }
                } else  {
                    sender.sendMessage(ChatColor.GOLD + "-- 生物当前未处于战斗中");
                }
            } else {
                sender.sendMessage(ChatColor.GOLD + "是否使用仇恨表：" + ChatColor.GRAY + "否");
            }

        } else {
            // Non-Mythic branch: data comes straight from the Bukkit entity and the adapted
            // wrapper, with no type or level information.
            sender.sendMessage(ColorString.get("&6实体类型&7: &f" + l.getType().toString() ));
            sender.sendMessage(ColorString.get("&6位置&7: &f" + l.getLocation().toString()));
            sender.sendMessage(ColorString.get("&6生命值&7: &f" + l.getHealth() ));
            sender.sendMessage(ColorString.get("&6最大生命值&7: &f" + l.getMaxHealth() ));
            sender.sendMessage(ColorString.get("&6基础伤害&7: &f" + aEntity.getDamageBase() ));
            sender.sendMessage(ColorString.get("&6伤害&7: &f" + aEntity.getDamage() ));

            // Hunger, saturation, faction and flight state apply only to player targets; the
            // faction comes from the player manager's provider and shows a placeholder when empty.
            if (l instanceof Player targetPlayer) {
                Optional<String> maybeFaction = this.getPlugin().getPlayerManager().getFactionProvider().getFaction(targetPlayer.getUniqueId());

                sender.sendMessage(ColorString.get("&6饥饿值&7: &f" + targetPlayer.getFoodLevel() ));
                sender.sendMessage(ColorString.get("&6饱和度&7: &f" + targetPlayer.getSaturation() ));
                sender.sendMessage(ColorString.get("&6阵营&7: &f" + maybeFaction.orElse("[未设置]") ));

                sender.sendMessage(ColorString.get("&6是否飞行中&7: &f" + (targetPlayer.isFlying() ? "是" : "否") ));
                sender.sendMessage(ColorString.get("&6是否滑翔中&7: &f" + (targetPlayer.isGliding() ? "是" : "否") ));
            }

            // Unlike the Mythic branch, dead and valid here are both read from the Bukkit entity.
            sender.sendMessage(ColorString.get("&6是否启用 AI&7: &f" + (l.hasAI() ? "是" : "否")));
            sender.sendMessage(ColorString.get("&6是否受重力影响&7: &f" + (l.hasGravity() ? "是" : "否")));
            sender.sendMessage(ColorString.get("&6是否被拴住&7: &f" + (l.isLeashed() ? "是" : "否")));
            sender.sendMessage(ColorString.get("&6是否标记为死亡&7: &f" + (l.isDead() ? "是" : "否")));
            sender.sendMessage(ColorString.get("&6是否有效&7: &f" + (l.isValid() ? "是" : "否")));
        }

        // Reached by both branches and closes the report opened by sendHeader.
        CommandHelper.sendFooter(sender);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // args are never read, and no completions are offered.
        return null;
    }

    @Override
    public String getPermissionNode()
    {
        return "mythicmobs.command.utilities.gettargetinfo";
    }

    @Override
    public boolean isConsoleFriendly()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "gettargetinfo";
    }

    @Override
    public String[] getAliases()
    {
        return new String[] { "gti" };
    }

}
