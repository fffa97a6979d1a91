/*
 * Meta keyword "delta" that turns an Instant value and a second time given as text into a Long by
 * passing both to TimeVariable.getTimeDelta.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Time;

import io.lumine.mythic.api.skills.placeholders.PlaceholderTime;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.types.TimeVariable;

import java.time.Instant;

@MythicMetaKeyword(name = "delta")
public class DeltaMetaKeyword extends AbstractMetaKeyword<Instant, Long> {
    /**
     * Attribute 1 holds the other time as text, which PlaceholderTime.of parses and get() unwraps
     * before the call.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Instant, Long> handler) {
        // The handler's instant is the first argument and the parsed time the second, so swapping
        // them changes the result.
        return TimeVariable.getTimeDelta(handler.value(),PlaceholderTime.of(handler.getString(VALUE)).get());
    }
}
