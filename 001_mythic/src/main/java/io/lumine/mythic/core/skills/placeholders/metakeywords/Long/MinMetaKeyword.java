/*
 * Raises a long placeholder value so that it is never below the amount attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
	name = "min"
)
public class MinMetaKeyword extends AbstractMetaKeyword<Long, Long> {

	/**
	 * Index 1 lets the amount be given by position as well as by name. The attribute comes from
	 * CommonAttributes.
	 */
	@MythicMetaKeywordAttribute(index = 1)
	public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;
	
	@Override
	public Long extract(MetaKeywords.ExtractionHandler<Long, Long> extract) {
		// Example: value 3 with amount 5 returns 5. Value 9 with amount 5 stays 9.
		long amount = extract.getObject(AMOUNT, PolymorphicPlaceholder::getLong);
		// Ensure value is not less than a desired amount
		return Math.max(extract.value(), amount);
	}
}
