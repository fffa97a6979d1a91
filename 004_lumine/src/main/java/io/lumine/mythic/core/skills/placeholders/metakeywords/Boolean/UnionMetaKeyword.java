/*
 * Yields the logical OR of the input value and the WITH attribute, which is read through the
 * placeholder's boolean getter.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Boolean;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "union")
public class UnionMetaKeyword extends AbstractMetaKeyword<Boolean, Boolean> {
    /**
     * Attribute index 1 holds the shared WITH attribute that supplies the second operand.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH;

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<Boolean, Boolean> handler) {
        // Because || short-circuits, a true input returns true without reading WITH; only false
        // with false gives false.
        return handler.value() || handler.getObject(WITH, PolymorphicPlaceholder::getBoolean);
    }
}
