/*
 * Rounds the input number to the nearest whole value and returns it as a long.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "round")
public class RoundMetaKeyword extends AbstractMetaKeyword<Double, Long> {
    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Double, Long> handler) {
        // Math.round rounds halves up, so 2.5 gives 3, -2.5 gives -2, and NaN gives 0.
        return Math.round(handler.value());
    }
}
