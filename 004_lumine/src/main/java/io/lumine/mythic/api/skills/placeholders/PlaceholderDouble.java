/*
 * Double placeholder with only abstract get overloads, so each implementation supplies all six.
 * of() obtains the instance from the configuration through MythicProvider.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public interface PlaceholderDouble extends IPlaceholder {

    public static PlaceholderDouble of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderDouble(in);
    }

    double get();

    double get(PlaceholderMeta meta);

    double get(AbstractEntity entity);

    double get(PlaceholderMeta meta, AbstractEntity entity);

    /**
     * Unlike the int and boolean variants, there is no MythicSpawner overload here.
     */
    double get(SkillCaster caster);

    double get(PlaceholderContext meta);

    boolean isStaticallyEqualTo(double value);
}
