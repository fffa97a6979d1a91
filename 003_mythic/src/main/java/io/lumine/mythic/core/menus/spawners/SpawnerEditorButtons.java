/*
 * Builds the full set of spawner-editor buttons in its constructor: value attributes edited
 * through chat and boolean attributes that toggle. Each helper constructs a button with this
 * object as parent, which is how the base button constructor adds a button to the list. Value
 * buttons take sort indices 0 to 12 and toggles 20 to 27.
 */
package io.lumine.mythic.core.menus.spawners;

import com.google.common.collect.Lists;

import io.lumine.mythic.core.menus.spawners.editor.EditSpawnerAttrButton;
import io.lumine.mythic.core.menus.spawners.editor.ToggleSpawnerAttrButton;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.Getter;

import org.bukkit.Material;

public class SpawnerEditorButtons {

    /**
     * Hint shown under numeric attributes, which accept math and placeholders.
     */
    private static final String NUMBER_HINT = "<white>You can use math and placeholders, such as <aqua><random.1to5>";
    private static final String PLAIN_HINT = "<white>Values are saved to the spawner file immediately.";

    /**
     * Filled by button constructors that receive this object as their parent.
     */
    @Getter
    public List<SpawnerEditorButton> buttons = Lists.newArrayList();

    /**
     * Each call pairs a label, a lowercase attribute key, an icon and a reader giving the current
     * value shown on the button; the cooldown and warmup readers append s for seconds.
     */
    public SpawnerEditorButtons() {
        // Value attributes, edited through chat
        attr(0, "Mob Type", "mobtype", Material.ZOMBIE_SPAWN_EGG, MythicSpawner::getTypeName,
                "<white>Accepts a mob name, or a weighted list like <aqua>SkeletalKnight 5,Zombie 1");
        attr(1, "Mob Level", "moblevel", Material.EXPERIENCE_BOTTLE, s -> s.getMobLevel().serialize(), NUMBER_HINT);
        attr(2, "Max Mobs", "maxmobs", Material.CHEST, s -> s.getMaxMobs().serialize(), NUMBER_HINT);
        attr(3, "Mobs Per Spawn", "mobsperspawn", Material.BONE_MEAL, s -> String.valueOf(s.getMobsPerSpawn()), NUMBER_HINT);
        attr(4, "Cooldown", "cooldown", Material.CLOCK, s -> s.getCooldownSeconds() + "s", NUMBER_HINT);
        attr(5, "Warmup", "warmup", Material.COMPASS, s -> s.getWarmupSeconds() + "s", NUMBER_HINT);
        attr(6, "Spawn Radius", "radius", Material.REPEATER, s -> String.valueOf(s.getSpawnRadius()), NUMBER_HINT);
        attr(7, "Spawn Radius Y", "radiusy", Material.LADDER, s -> String.valueOf(s.getSpawnRadiusY()), NUMBER_HINT);
        attr(8, "Activation Range", "activationrange", Material.SPYGLASS, s -> String.valueOf(s.getActivationRange()), NUMBER_HINT);
        attr(9, "Scaling Range", "scalingrange", Material.TARGET, s -> String.valueOf(s.getScalingRange()), NUMBER_HINT);
        attr(10, "Leash Range", "leashrange", Material.LEAD, s -> String.valueOf(s.getLeashRange()), NUMBER_HINT);
        attr(11, "Chance", "chance", Material.RABBIT_FOOT, s -> String.valueOf(s.getChance()), NUMBER_HINT);
        attr(12, "Group", "group", Material.ITEM_FRAME, MythicSpawner::getGroup, PLAIN_HINT);

        // Boolean attributes
        toggle(20, "Use Timer", "usetimer", MythicSpawner::getUseTimer);
        toggle(21, "Check For Players", "checkforplayers", MythicSpawner::isCheckForPlayers);
        toggle(22, "Show Flames", "showflames", MythicSpawner::isShowFlames);
        toggle(23, "Breakable", "breakable", MythicSpawner::isBreakable);
        toggle(24, "Heal On Leash", "healonleash", MythicSpawner::isHealOnLeash);
        toggle(25, "Reset Threat On Leash", "resetthreatonleash", MythicSpawner::isLeashResetsThreat);
        toggle(26, "Random Rotation", "randomrotation", MythicSpawner::isRandomRotation);
        toggle(27, "Use World Scaling", "useworldscaling", MythicSpawner::isUseWorldScaling);
    }

    /**
     * The created button is not kept here; it is handed this parent along with its sort index.
     */
    private void attr(int sort, String label, String attribute, Material icon,
                      Function<MythicSpawner, String> reader, String hint) {
        new EditSpawnerAttrButton(this, sort, label, attribute, icon, reader, hint);
    }

    /**
     * The reader gives the attribute's current boolean state on the spawner.
     */
    private void toggle(int sort, String label, String attribute, Predicate<MythicSpawner> reader) {
        new ToggleSpawnerAttrButton(this, sort, label, attribute, reader);
    }
}
