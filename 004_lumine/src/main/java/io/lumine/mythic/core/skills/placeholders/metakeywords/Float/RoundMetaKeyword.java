/*
 * Meta keyword named "round" that turns a float placeholder value into the nearest integer,
 * changing the value type from Float to Integer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "round"
)
public class RoundMetaKeyword extends AbstractMetaKeyword<Float, Integer> {

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Float, Integer> context) {
        // Math.round(float) rounds ties upward, so 2.5 gives 3 and -2.5 gives -2; NaN gives 0.
        return Math.round(context.value());
    }
}
