/*
 * String placeholder whose instances the configuration builds from raw text through of(). It does
 * not extend IGenericPlaceholder, so nothing forwards to get(PlaceholderContext), and each
 * implementation writes all eight get overloads itself.
 */
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

/**
 * Every overload is abstract.
 */
public interface PlaceholderString extends IPlaceholder {

    public static PlaceholderString of(String in) {
        return MythicProvider.get().getConfiguration().createPlaceholderString(in);
    }

    String get();

    /**
     * Here too the parameter called meta is a PlaceholderContext.
     */
    String get(PlaceholderContext meta);

    String get(AbstractEntity entity);

    String get(PlaceholderMeta meta, AbstractEntity entity);

    String get(PlaceholderMeta meta, AbstractLocation location);

    String get(SkillCaster caster);

    String get(PlaceholderMeta meta, AbstractItemStack itemStack);

    String get(PlaceholderMeta meta);

    boolean isStaticallyEqualTo(String value);
}
