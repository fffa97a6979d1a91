/*
 * Changes the time of day for a player target, either for the whole world or only for that
 * player's client. The mode, the personal flag and the relative flag are fixed when the config is
 * loaded; only the amount is a placeholder resolved on each cast. Each cast reads the target's own
 * world and applies SET, ADD or RESET to it.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.World;

@MythicMechanic(
   name = "time",
   aliases = {"setTime"},
   description = "Sets the world's absolute time"
)
public class TimeMechanic extends SkillMechanic implements ITargetedEntitySkill {
   @MythicField(
      name = "mode",
      aliases = {"m"},
      description = "The mode to use for time mechanic.\nValid Mode:\n- SET -> Sets the current time of the world\n- ADD -> Sets the current time of the world with an offset\n- RESET -> Re-syncs the target's world time with the server world time.\n           This only works if the player's client time is not synced with the server's\n",
      defValue = "ADD"
   )
   private final TimeMechanic.Mode mode;
   @MythicField(
      name = "amount",
      aliases = {"amt", "ticks", "t"},
      description = "The amount to set",
      defValue = "20"
   )
   private final PlaceholderInt amount;
   @MythicField(
      name = "person",
      description = "Sets whether to change the global time or the player's client time",
      defValue = "false"
   )
   private final boolean personal;
   @MythicField(
      name = "relative",
      description = "Sets whether to keep the player's time synchronized to its world time with an offset",
      defValue = "false"
   )
   private final boolean relative;

   public TimeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
      super(manager, file, line, mlc);
      this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "ticks", "t", "amt", "time"}, 20, new String[0]);
      this.mode = mlc.getEnum(
         new String[]{"mode", "m"}, TimeMechanic.Mode.class, TimeMechanic.Mode.ADD, "Invalid input for 'mode' attribute. Valid inputs are: SET, ADD, or RESET"
      );
      this.personal = mlc.getBoolean(new String[]{"personal"}, false);
      // Read from the "personal" and "relative" keys. relative is passed unchanged to
      // setPersonalTime in both SET and ADD.
      this.relative = mlc.getBoolean(new String[]{"relative"}, true);
   }

   public SkillResult castAtEntity(SkillMetadata meta, AbstractEntity entity) {
      // Non-players return INVALID_TARGET even when the change would be world-wide, because every
      // mode goes through the player.
      if (!entity.isPlayer()) {
         return SkillResult.INVALID_TARGET;
      } else {
         AbstractPlayer player = entity.asPlayer();
         // The Bukkit world of the target is used, so a cast affects the world the player is in,
         // not the caster's world.
         World world = BukkitAdapter.adapt(entity.getWorld());
         int amount = this.amount.get(meta, entity);
         switch(this.mode) {
         case SET:
            if (this.personal) {
               player.setPersonalTime(amount, this.relative);
            } else {
               world.setTime(amount);
            }
            break;
         case ADD:
            if (this.personal) {
               // ADD offsets from the world's time even for personal time. With the world at 1000
               // and amount 20, the player's time becomes 1020, whatever their current client time
               // is.
               player.setPersonalTime(world.getTime() + amount, this.relative);
            } else {
               // Example: world time 6000 plus amount 20 gives 6020, and a negative amount moves
               // the clock back.
               world.setTime(world.getTime() + amount);
            }
            break;
         // RESET ignores both amount and the personal flag and acts only on the player's own time.
         case RESET:
            player.resetPersonalTime();
         }

         return SkillResult.SUCCESS;
      }
   }

   // ADD is the default when no mode is given.
   public static enum Mode {
      SET,
      ADD,
      RESET;
   }
}
