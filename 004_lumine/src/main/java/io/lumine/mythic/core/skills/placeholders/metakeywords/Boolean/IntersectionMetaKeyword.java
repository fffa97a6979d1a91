/*
 * Yields the logical AND of the input value and the WITH attribute, which is read through the
 * placeholder's boolean getter.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Boolean;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "intersection")
public class IntersectionMetaKeyword extends AbstractMetaKeyword<Boolean, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH;

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<Boolean, Boolean> handler) {
        // Because && short-circuits, a false input returns false without reading WITH; only true
        // with true gives true, and every other pair gives false.
        return handler.value() && handler.getObject(WITH, PolymorphicPlaceholder::getBoolean);
    }
}
