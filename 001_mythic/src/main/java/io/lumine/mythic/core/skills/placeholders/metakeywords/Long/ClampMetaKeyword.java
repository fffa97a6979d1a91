/*
 * Clamps a long placeholder value into a range given by the "min" and "max" attributes. A missing
 * bound defaults to the extreme long value, so it leaves that side open.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
	name = "clamp"
)
public class ClampMetaKeyword extends AbstractMetaKeyword<Long, Long> {

	@MythicMetaKeywordAttribute
	public static final MetaKeywords.MetaKeywordsAttribute MIN = MetaKeywords.MetaKeywordsAttribute.builder()
			.identifier("MIN")
			.names(new String[]{"min"})
			.defaultValue(String.valueOf(Long.MIN_VALUE))
			.build();

	@MythicMetaKeywordAttribute
	public static final MetaKeywords.MetaKeywordsAttribute MAX = MetaKeywords.MetaKeywordsAttribute.builder()
			.identifier("MAX")
			.names(new String[]{"max"})
			.defaultValue(String.valueOf(Long.MAX_VALUE))
			.build();

	@Override
	public Long extract(MetaKeywords.ExtractionHandler<Long, Long> extract) {
		
		// Example: value 150, min 0, max 100 gives max(150, 0) = 150, then min(150, 100) = 100. If
		// min is above max, the result is always max. For instance, min 10, max 5 and value 7 give
		// 10, then 5.
		long min = extract.getObject(MIN, PolymorphicPlaceholder::getLong);
		long max = extract.getObject(MAX, PolymorphicPlaceholder::getLong);

		// Constrain number between minimum and maximum
		return Math.min(Math.max(extract.value(), min), max);
	}
}
