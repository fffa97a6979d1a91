package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

/**
 * Every overload is abstract; parameter names such as caster and entity do not always match their
 * types.
 */
public interface PlaceholderString extends IPlaceholder {

    /**
     * Depends on MythicProvider having been set.
     */
    public static PlaceholderString of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderString(in);
    }

    String get();

    String get(PlaceholderContext meta);

    String get(AbstractEntity entity);

    String get(PlaceholderMeta meta, AbstractEntity entity);

    String get(PlaceholderMeta meta, AbstractLocation entity);

    String get(SkillCaster caster);

    String get(PlaceholderMeta caster, AbstractItemStack entity);

    /**
     * Takes only a PlaceholderMeta; the parameter is named caster.
     */
    String get(PlaceholderMeta caster);

    boolean isStaticallyEqualTo(String value);
}
