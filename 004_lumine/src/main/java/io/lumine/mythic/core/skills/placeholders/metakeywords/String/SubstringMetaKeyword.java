/*
 * Meta keyword "substring" that cuts the string value between two integer positions read from the
 * FROM and TO attributes.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "substring")
public class SubstringMetaKeyword extends AbstractMetaKeyword<String, String> {
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute FROM = CommonAttributes.FROM;

    @MythicMetaKeywordAttribute(index = 2)
    public final static MetaKeywords.MetaKeywordsAttribute TO = CommonAttributes.TO;

    @Override
    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // FROM is inclusive and TO is exclusive, so "hello" with 1 and 3 gives "el";
        // String.substring throws StringIndexOutOfBoundsException when FROM is negative, TO
        // exceeds the length or FROM exceeds TO.
        return handler.value().substring(handler.getInt(FROM), handler.getInt(TO));
    }

}
