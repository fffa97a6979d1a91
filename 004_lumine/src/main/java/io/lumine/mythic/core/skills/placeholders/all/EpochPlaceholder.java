package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.LongPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.time.Instant;
import java.time.temporal.ChronoField;

import org.jetbrains.annotations.Nullable;

/**
 * Returns the epoch time in a specific format.
 * <br>
 * <br>
 * <b>Placeholder Arguments:</b>
 * <ul>
 * <li>(Optional) format - The format of the string, defaults to "seconds".
 * Available formats:
 * <ul>
 * <li>seconds - Returns the epoch time in seconds.</li>
 * <li>millis - Returns the millisecond of the current second.</li>
 * <li>ticks - Returns the epoch time in ticks.</li>
 * <li>timestamp - Returns the epoch time in milliseconds.</li>
 * </ul>
 * </li>
 * </ul>
 * <br>
 * <b>Placeholders:</b><br>
 * <code>utils.epoch</code> - Returns the current epoch time in seconds.<br>
 * <code>utils.epoch{format=millis}</code> - Returns the millisecond of the current second.<br>
 * <code>utils.epoch{format=ticks}</code> - Returns the current epoch time in ticks.<br>
 * <code>utils.epoch{format=timestamp}</code> - Returns the current epoch time in milliseconds.<br>
 *
 */

@MythicPlaceholder(placeholder = "utils.epoch",
        version = "5.9",
        description = "Returns the current epoch time in seconds",
        usedPlaceholderArguments = -1)
public class EpochPlaceholder extends GenericPlaceholder<Long> implements LongPlaceholder {

    private final ResolvedPlaceholderSegment<PlaceholderString> type = getPlaceholderString(0);

    public EpochPlaceholder(GenericPlaceholderArguments metaContext) {
        super(metaContext);
        // Runs after the type field is assigned, so the argument exists when meta keywords are
        // initialized.
        initializeMetaKeywords();
    }

    @Override
    public @Nullable Long applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // Without an argument the result is epoch seconds, the same as the "seconds" case.
        if (type.value() == null) {
            return Instant.now().getEpochSecond();
        }

        // Matching is case-sensitive. Any unknown format name falls through to epoch seconds
        // rather than failing.
        return switch (type.getOrDefault(placeholderContext, PlaceholderString::get, "seconds")) {
            // This is only the millisecond within the current second, from 0 to 999, not a
            // timestamp.
            case "millis" -> Instant.now().getLong(ChronoField.MILLI_OF_SECOND);
            case "ticks" ->
                    Instant.now().getEpochSecond() * 20 + Instant.now().getLong(ChronoField.MILLI_OF_SECOND) / 50;
            // Full milliseconds since the epoch.
            case "timestamp" -> Instant.now().toEpochMilli();
            default -> Instant.now().getEpochSecond();
        };
    }
}
