/*
 * Tests whether an entity is a MythicMob whose internal type name is in a configured list. The
 * constructor splits the list on commas and, in a deferred second pass, matches each entry against
 * all loaded mob names, either exactly or by substring. check then looks up the entity's type name
 * and tests membership in the resolved set.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicDebug;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

@MythicCondition(author = "ExampleAuthor", name = "mythicMobType", aliases = {"mmType"}, description = "Checks the MythicMob type of the target mob")
public class MythicMobTypeCondition extends SkillCondition implements IEntityCondition {

    // Resolved mob names; empty until the second pass has run.
    @MythicField(name = "type", aliases = {"types", "t"}, description = "A list of MythicMob types")
    private Set<String> types = new HashSet<String>();

    public MythicMobTypeCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Exact matching is the default.
        boolean exact = mlc.getBoolean(new String[]{"exactmatch", "em"}, true);
        // The type list falls back to conditionVar when no type key is given.
        String types = mlc.getString(new String[]{"types", "type", "t"}, this.conditionVar);
        String[] split = types.split(",");
        getPlugin().getClock().queueSecondPass(() -> {
            if (exact) {
                for (String lookup : split) {
                    for (String type : getPlugin().getMobManager().getMobNames()) {
                        // Only entries equal to a loaded mob name are kept, so an unknown name is
                        // dropped without a message.
                        if (type.equals(lookup)) {
                            this.types.add(lookup);
                        }
                    }
                }

            }
            else {
                for (String lookup : split) {
                    for (String type : getPlugin().getMobManager().getMobNames()) {
                        // Substring mode adds every loaded name containing the entry,
                        // case-sensitively: "Zomb" would add both "ZombieKing" and
                        // "SkeletalZombie".
                        if (type.contains(lookup)) {
                            this.types.add(type);
                        }
                    }
                }
            }
        });
    }

    public boolean check(final AbstractEntity entity) {
        // The debug block repeats the lookup only to log it; the returned result comes from the
        // lines after it.
        MythicDebug.debug(this, debugger -> {
            Optional<String> maybeType = getPlugin().getMobManager().getMythicType(entity);
            if (maybeType.isPresent()) {
                debugger.detail("MythicMobType", maybeType.get());
            }
            else {
                debugger.detail("MythicMobType", "null");
            }
            debugger.log("Filtering against:");
            for (String type : this.types) {
                debugger.log("- {0}", type);
            }
            debugger.log("Returning {0}", maybeType.filter(string -> this.types.contains(string)).isPresent());
        });
        Optional<String> maybeType = getPlugin().getMobManager().getMythicType(entity);
        // An entity with no MythicMob type gives an empty Optional and fails.
        return maybeType.filter(string -> this.types.contains(string)).isPresent();
    }

}
