/*
 * Clamps an int value into a range by raising the handler's value to MIN and then lowering it to
 * MAX, with both bounds read through getInt.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="clamp")
public class ClampMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {

    /**
     * The defaults are Integer.MIN_VALUE and Integer.MAX_VALUE, which span the whole int range, so
     * an omitted bound never changes the value.
     */
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MIN = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MIN").names(new String[]{"min"}).defaultValue(String.valueOf(Integer.MIN_VALUE)).build();
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MAX = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MAX").names(new String[]{"max"}).defaultValue(String.valueOf(Integer.MAX_VALUE)).build();

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> extractionHandler) {
        // MAX is applied last, so when the bounds cross it decides the result: MIN 10 with MAX 4
        // turns any value into 4.
        return Math.min(Math.max(extractionHandler.value(), extractionHandler.getInt(MIN)), extractionHandler.getInt(MAX));
    }
}
