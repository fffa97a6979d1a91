/*
 * Tests whether the input string ends with the VALUE attribute, for the "endswith" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "endswith")
public class EndsWithMetaKeyword extends AbstractMetaKeyword<String, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public EndsWithMetaKeyword() {
    }

    public Boolean extract(MetaKeywords.ExtractionHandler<String, Boolean> handler) {
        // The check is case-sensitive and literal: "sword" ending with "ord" is true, "Ord" is
        // false, and an empty VALUE always yields true.
        return handler.value().endsWith(handler.getString(VALUE));
    }
}
