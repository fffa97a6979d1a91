/*
 * Meta keyword "startswith" that tests whether the string value begins with the text given in
 * VALUE, returning a Boolean.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "startswith")
public class StartsWithMetaKeyword extends AbstractMetaKeyword<String, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<String, Boolean> handler) {
        // The comparison is case-sensitive, so "Skeleton" starts with "Skel" but not with "skel".
        return handler.value().startsWith(handler.getString(VALUE));
    }
}
