/*
 * Runs the configured metaskill once per target of the incoming skill data. Each run gets a copy
 * of the data holding only that one target plus an index variable. The targettype option, resolved
 * at cast time, picks entity targets, location targets or both, and any unrecognised value falls
 * back to both. The runs go through the parent's cast, and their results are not combined:
 * whenever a metaskill is set, the mechanic reports success.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.variables.IterationVariableRegistry;
import io.lumine.mythic.core.skills.variables.types.IntegerVariable;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@MythicMechanic(
        author = "DevBeta",
        name = "forEach",
        version = "5.10",
        description = "Runs a given metaskill for each element of the specified list")
public class ForEachMechanic extends MetaSkillMechanic implements IMetaSkill, SkillHolder
{
    final PlaceholderString targetType;

    public ForEachMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc)
    {
        super(manager, file, skill, mlc);

        this.targetType = mlc.getPlaceholderString(new String[] { "targettype", "targett", "tt" }, "ALL");
    }

    /**
     * Filled by the TargetType constructor as each constant is created, mapping each upper-case
     * alias to its constant.
     */
    private static final Map<String, TargetType> TARGETTYPE_TYPE_MAP = new HashMap<>();

    private enum TargetType
    {
        ENTITY("ENTITY"),
        LOCATION("LOCATION"),
        ALL("ALL");

        TargetType(String... aliases)
        {
            for (String alias : aliases)
                TARGETTYPE_TYPE_MAP.put(alias, this);
        }

        /**
         * The input is upper-cased, so lookup ignores case: "location" gives LOCATION, while an
         * unknown value such as "both" gives ALL.
         */
        public static TargetType getOperator(String op)
        {
            return TARGETTYPE_TYPE_MAP.getOrDefault(op.toUpperCase(), ALL);
        }
    }

    @Override
    public SkillResult cast(SkillMetadata data)
    {
        // With no metaskill there is nothing to run per element, so the cast is reported as a
        // config error.
        if (this.metaskill.isEmpty())
            return SkillResult.INVALID_CONFIG;

        TargetType targetType = TargetType.getOperator(this.targetType.get(data));
        switch(targetType) {
            case ENTITY: {
                castEntity(data);
                break;
            }
            case LOCATION: {
                castLocation(data);
                break;
            }
            case ALL: {
                // For ALL, entities run first and then locations, and each list counts its index
                // from 0 on its own.
                castEntity(data);
                castLocation(data);
                break;
            }
        }
        return SkillResult.SUCCESS;
    }

    private void castEntity(SkillMetadata data){
        if (!data.hasEntityTargets()) return;

        int index = 0;
        for(AbstractEntity entity : data.getEntityTargets()){
            // The clone drops all targets so the metaskill sees only the current entity; the index
            // is added to the cloned variables, so three targets give runs with index 0, 1 and 2.
            SkillMetadata newData = data.deepCloneNoTargets();
            newData.setVariables(
                    IterationVariableRegistry.of(newData.getVariables(), "index", new IntegerVariable(index))
            );

            newData.setEntityTarget(entity);
            super.cast(newData);
            index++;
        }
    }

    private void castLocation(SkillMetadata data){
        if (!data.hasLocationTargets()) return;

        int index = 0;
        for(AbstractLocation location : data.getLocationTargets()){
            SkillMetadata newData = data.deepCloneNoTargets();
            newData.setVariables(
                    IterationVariableRegistry.of(newData.getVariables(), "index", new IntegerVariable(index))
            );

            newData.setLocationTarget(location);
            super.cast(newData);
            index++;
        }
    }
}
