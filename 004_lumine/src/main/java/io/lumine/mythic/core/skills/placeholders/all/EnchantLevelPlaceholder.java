package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

/**
 * Works for specified LivingEntity, defaults to caster
 *
 * <br>
 * <b>Placeholder Meta:</b><br>
 * {@link PlaceholderMeta} - The placeholder meta.<br>
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 * <li><code>enchantName</code> - Name of enchant</li>
 * <li>(Optional) - <code>caster</code> - The caster entity reference.
 * Defaults to the skill caster entity reference.</li>
 * <li>(Optional) - <code>target</code> - The target entity reference.
 * Defaults to the skill caster entity reference.</li>
 * <li>(Optional) - <code>entity</code> - The entity reference. Defaults to
 * the skill caster entity reference.</li>
 * </ul>
 * <br>
 * <b>Placeholders:</b><br>
 * <code>entity.enchantlevel</code> - The enchantment level of the targeted
 * entity.<br>
 * <code>skill.caster.enchantlevel</code> - The enchantment level of the skill
 * caster entity.<br>
 * <code>skill.target.enchantlevel</code> - The enchantment level of the skill
 * target entity.<br>
 *
 */
@MythicPlaceholder(placeholder = "enchantlevel", aliases = {}, usedPlaceholderArguments = 1)
public class EnchantLevelPlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder {

    // The first positional argument is the enchantment name. usedPlaceholderArguments = 1 matches
    // this single argument. Being a field initializer, it runs after the superclass has parsed the
    // arguments.
    private final ResolvedPlaceholderSegment<PlaceholderString> enchantmentName = getPlaceholderString(0);

    public EnchantLevelPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    // Assumes the scope resolved an entity. If no name argument is given, null is passed straight
    // to getEnchantmentLevel, so the result depends on how that method treats a null name.
    @Override
    public Integer applyToScope(PlaceholderContext placeholderContext) {
        return this.getEntity
                .get(placeholderContext)
                .getEnchantmentLevel(this.enchantmentName.getOrDefault(placeholderContext, PlaceholderString::get, null));
    }
}
