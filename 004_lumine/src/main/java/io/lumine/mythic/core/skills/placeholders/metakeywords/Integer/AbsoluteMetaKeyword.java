/*
 * Meta keyword named "abs" that replaces an integer placeholder value with its absolute value,
 * keeping the result an integer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "abs"
)
public class AbsoluteMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> handler) {
        // Math.abs returns Integer.MIN_VALUE unchanged, because its positive counterpart does not
        // fit in an int; every other value loses its sign.
        return Math.abs(handler.value());
    }
}
