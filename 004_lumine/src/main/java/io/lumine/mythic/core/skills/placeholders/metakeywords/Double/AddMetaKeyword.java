/*
 * Adds the AMOUNT attribute, read as a double through the placeholder, to the input value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "add")
public class AddMetaKeyword extends AbstractMetaKeyword<Double, Double> {
    /**
     * AMOUNT is declared at attribute index 1 and reuses the shared AMOUNT attribute.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> handler) {
        // This is plain double addition: input 2.5 with amount 4 gives 6.5, and a sum past the
        // double range gives infinity rather than an exception.
        return handler.value() + handler.getObject(AMOUNT, PolymorphicPlaceholder::getDouble);
    }
}
