/*
 * Integer placeholder whose seven get overloads are all abstract, one of them taking a
 * MythicSpawner. of() gets the instance from the configuration through MythicProvider.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public interface PlaceholderInt extends IPlaceholder {

    public static PlaceholderInt of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderInt(in);
    }

    int get();

    int get(PlaceholderMeta meta);

    int get(AbstractEntity entity);

    int get(PlaceholderMeta meta, AbstractEntity entity);

    int get(SkillCaster caster);

    int get(MythicSpawner spawner);

    /**
     * The parameter named meta is a PlaceholderContext, not a PlaceholderMeta.
     */
    int get(PlaceholderContext meta);

    boolean isStaticallyEqualTo(int value);
}
