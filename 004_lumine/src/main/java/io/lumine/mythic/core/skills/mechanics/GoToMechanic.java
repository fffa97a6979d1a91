/*
 * Makes the caster's entity pathfind toward a location, or toward a target entity's current
 * location. If horizontal or vertical spread is configured, the destination is first moved to a
 * safe spot near the target through MobExecutor.findSafeSpawnLocation. The clearance height passed
 * there is the mob height plus one for ActiveMob casters and 2 for other casters. The speed
 * modifier is resolved per cast and passed to the AI handler's navigation call.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFields;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "goto",
        aliases = {"pathto", "navigateto"},
        description = "Path to the target location")
public class GoToMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    // A multiplier on navigation speed, resolved per cast against the location context.
    @MythicField(
            name = "speed",
            aliases = "s",
            description = "The speed modifier",
            defValue = "1")
    protected PlaceholderDouble speedModifier;

    @MythicFields({
        @MythicField(
                name = "spreadH",
                aliases = "sh",
                description = "The horizontal spread to the target location",
                defValue = "0"),
        @MythicField(
                name = "spreadV",
                aliases = "sv",
                description = "The vertical spread to the target location",
                defValue = "0")
    })
    protected PlaceholderDouble spreadH;

    @MythicFields({
        @MythicField(
                name = "spreadH",
                aliases = "sh",
                description = "The horizontal spread to the target location",
                defValue = "0"),
        @MythicField(
                name = "spreadV",
                aliases = "sv",
                description = "The vertical spread to the target location",
                defValue = "0")
    })
    protected PlaceholderDouble spreadV;

    // True only when both spreads are statically zero. Casts then skip spread evaluation and the
    // safe-location search and go to the exact target.
    private final boolean isStatic;

    public GoToMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // Navigation drives entity AI, so casts are limited to synchronous execution.
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        this.speedModifier = mlc.getPlaceholderDouble(new String[] {"speed", "s"}, 1);
        this.spreadH = mlc.getPlaceholderDouble(new String[] {"spreadh", "sh"}, 0);
        this.spreadV = mlc.getPlaceholderDouble(new String[] {"spreadv", "sv"}, 0);

        isStatic = this.spreadH.isStaticallyEqualTo(0) && this.spreadV.isStaticallyEqualTo(0);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Entity targets go through the location path using the entity's position at cast time.
        // The result of that call is not used, and this method returns SUCCESS.
        this.castAtLocation(data, target.getLocation());

        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // Placeholders in speed and spread resolve against the caster metadata and the target
        // location.
        PlaceholderContext context =
                PlaceholderContext.builder().meta(data).location(target).build();

        if (!isStatic) {
            // Spreads are evaluated per cast and then cast to int, so 2.7 becomes 2.
            double spreadH = this.spreadH.get(context);
            double spreadV = this.spreadV.get(context);

            if (data.getCaster() instanceof ActiveMob) {
                ActiveMob mob = (ActiveMob) data.getCaster();
                // For a mob 2.0 tall the clearance passed is 3.0, which leaves one block above the
                // mob's height.
                target = MobExecutor.findSafeSpawnLocation(
                        target, (int) spreadH, (int) spreadV,
                        mob.getType().getMythicEntity().getHeight() + 1);
            } else {
                // Casters that are not ActiveMobs use a fixed clearance of 2.
                target = MobExecutor.findSafeSpawnLocation(
                        target,
                        (int) spreadH,
                        (int) spreadV,
                        2);
            }
        }

        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Pathing to {0}", target.toString());

        // Whatever entity the caster wraps is told to navigate. After a spread adjustment, the
        // target here is the safe location, not the original one.
        getPlugin()
                .getVolatileCodeHandler()
                .getAIHandler()
                .navigateToLocation(data.getCaster().getEntity(), target, this.speedModifier.get(context));

        return SkillResult.SUCCESS;
    }
}
