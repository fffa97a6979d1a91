/*
 * Returns the absolute value of a long.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "abs")
public class AbsoluteMetaKeyword extends AbstractMetaKeyword<Long, Long> {

    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Long, Long> handler) {
        // -7 gives 7, but Math.abs(Long.MIN_VALUE) stays Long.MIN_VALUE, because its positive
        // counterpart does not fit in a long.
        return Math.abs(handler.value());
    }
}
