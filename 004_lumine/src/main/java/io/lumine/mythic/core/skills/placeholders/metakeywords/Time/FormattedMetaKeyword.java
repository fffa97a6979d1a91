/*
 * Meta keyword "formatted" that renders an Instant value as text by passing its epoch milliseconds
 * and a format string to TimeVariable.getFormattedTime.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Time;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.types.TimeVariable;

import java.time.Instant;

@MythicMetaKeyword(name = "formatted")
public class FormattedMetaKeyword extends AbstractMetaKeyword<Instant, String> {
    /**
     * Attribute 1 supplies the format text, which is passed unchanged as the second argument.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public String extract(MetaKeywords.ExtractionHandler<Instant, String> handler) {
        // toEpochMilli drops any sub-millisecond part of the instant before formatting.
        return TimeVariable.getFormattedTime(handler.value().toEpochMilli(), handler.getString(VALUE));
    }
}
