/*
 * Yields the boolean difference of the input value and the WITH attribute: true only when the
 * input is true and WITH reads false.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Boolean;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "difference")
public class DifferenceMetaKeyword extends AbstractMetaKeyword<Boolean, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH;

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<Boolean, Boolean> handler) {
        // Since && short-circuits, WITH is only read when the input is true; true with true gives
        // false, and true with false gives true.
        return handler.value() && !handler.getObject(WITH, PolymorphicPlaceholder::getBoolean);
    }
}
