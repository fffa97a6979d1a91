/*
 * Float placeholder with the same six abstract get overloads as the double variant, none of them
 * taking a MythicSpawner. Its static of() asks the configuration to build the instance.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public interface PlaceholderFloat extends IPlaceholder {

    public static PlaceholderFloat of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderFloat(in);
    }

    float get();

    float get(PlaceholderMeta meta);

    float get(AbstractEntity entity);

    float get(PlaceholderMeta meta, AbstractEntity entity);

    float get(SkillCaster caster);

    float get(PlaceholderContext meta);
    
    boolean isStaticallyEqualTo(float value);
}
