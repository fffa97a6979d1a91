/*
 * Places a block of a configured type at a skill target, which may be an entity or a location. The
 * constructor reads the type and the physics flag. When the type has no placeholders, a task
 * queued for after reload looks the block up once and stores it in the block field. Both cast
 * entry points wrap their target in a placeholder context and pass it to cast. cast uses the
 * stored block when one is present and otherwise resolves the type on every cast. The mechanic is
 * marked sync-only.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Corvin Hale",
        name = "setBlockType",
        aliases = { "setBlock" },
        description = "Sets the target location to the given block type"
)
public class SetBlockTypeMechanic extends SkillMechanic implements ITargetedEntitySkill, ITargetedLocationSkill {
    private PlaceholderString blockType;
    private boolean physics;
    // Stays null until the post-reload task stores a valid block. It remains null for placeholder
    // types and for static types that fail lookup, and either case sends cast down the per-cast
    // lookup path.
    private AbstractBlock block = null;

    public SetBlockTypeMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;

        // The first key found among the eight aliases wins; with none set, the type is DIRT.
        this.blockType = mlc.getPlaceholderString(new String[]{"types", "type", "t", "material", "mat", "m", "block", "b"}, "DIRT");
        // This physics flag is passed to every block set call and defaults to true.
        this.physics = mlc.getBoolean(new String[]{"physics", "p"}, true);

        // A static block type is resolved once, after the reload has finished
        if (this.blockType.isStatic()) {
            getPlugin().getClock().queuePostReload(() -> {
                var block = getPlugin().getBootstrap().getBlock(blockType.get());
                // For an invalid static type the error is logged here and block stays null. Each
                // later cast then resolves the same string again, fails, and logs the error again.
                if (block instanceof AbstractBlock.InvalidBlock) {
                    MythicLogger.errorMechanicConfig(this, mlc, "'" + this.blockType.get() + "' is not a valid block type.");
                    return;
                }
                this.block = block;
            });
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The entity becomes the context's entity, and cast reads context.location() from this
        // context to decide where the block goes.
        PlaceholderContext context = PlaceholderContext.builder()
                .meta(data)
                .entity(target)
                .build();

        return cast(context);
    }

    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        PlaceholderContext context = PlaceholderContext.builder()
                .meta(data)
                .location(target)
                .build();

        return cast(context);
    }

    public SkillResult cast(PlaceholderContext context) {
        // The fast path uses the block stored after reload and skips the per-cast lookup.
        if (this.block != null) {
            if (this.block instanceof AbstractBlock.InvalidBlock) {
                MythicLogger.errorMechanicConfig(this, getConfig(), "'" + this.blockType.get() + "' is not a valid block type.");
                return SkillResult.INVALID_CONFIG;
            }
            this.block.set(context.location(), this.physics);
            // Only the pre-resolved path writes a debug entry.
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Setting block to {0}", this.block.toString());
        } else {
            // Placeholder types are resolved against this cast's context, so each cast can yield a
            // different block.
            var type = this.blockType.get(context);
            var block = getPlugin().getBootstrap().getBlock(type);
            if (block instanceof AbstractBlock.InvalidBlock) {
                MythicLogger.errorMechanicConfig(this, getConfig(), "'" + type + "' is not a valid block type.");
                return SkillResult.INVALID_CONFIG;
            }
            block.set(context.location(), this.physics);
        }

        // Both successful paths return SUCCESS; an invalid type returns INVALID_CONFIG before any
        // block is changed.
        return SkillResult.SUCCESS;
    }
}
