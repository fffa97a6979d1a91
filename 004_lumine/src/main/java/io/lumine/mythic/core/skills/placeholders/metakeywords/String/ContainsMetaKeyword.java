/*
 * Tests whether the input string contains the VALUE attribute as a substring, for the "contains"
 * keyword on strings.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "contains")
public class ContainsMetaKeyword extends AbstractMetaKeyword<String, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public ContainsMetaKeyword() {
    }

    public Boolean extract(MetaKeywords.ExtractionHandler<String, Boolean> handler) {
        // This is a case-sensitive literal match, not a pattern. "hello" contains "ell" is true,
        // and an empty VALUE always yields true.
        return handler.value().contains(handler.getString(VALUE));
    }
}
