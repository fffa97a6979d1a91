/*
 * Boolean placeholder that does not extend IGenericPlaceholder, so no default overload routes into
 * get(PlaceholderContext). Each implementation must supply all seven get methods itself.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

public interface PlaceholderBoolean extends IPlaceholder {

    public static PlaceholderBoolean of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderBoolean(in);
    }

    boolean get();

    boolean get(PlaceholderMeta meta);

    boolean get(AbstractEntity entity);

    boolean get(PlaceholderMeta meta, AbstractEntity entity);

    boolean get(SkillCaster caster);

    boolean get(MythicSpawner spawner);

    boolean get(PlaceholderContext meta);

    /**
     * Unlike most typed placeholders, it takes a boxed Boolean rather than a primitive.
     */
    boolean isStaticallyEqualTo(Boolean value);
}
