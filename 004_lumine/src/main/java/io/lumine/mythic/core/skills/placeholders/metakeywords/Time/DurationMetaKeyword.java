/*
 * Meta keyword "duration" that renders an Instant value as text through
 * TimeVariable.getFormattedDuration.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Time;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.variables.types.TimeVariable;

import java.time.Instant;

@MythicMetaKeyword(name = "duration")
public class DurationMetaKeyword extends AbstractMetaKeyword<Instant, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<Instant, String> handler) {
        // toEpochMilli reduces the instant to milliseconds since the epoch and throws
        // ArithmeticException when the instant lies too far from the epoch to fit in a long.
        return TimeVariable.getFormattedDuration(handler.value().toEpochMilli());
    }
}
