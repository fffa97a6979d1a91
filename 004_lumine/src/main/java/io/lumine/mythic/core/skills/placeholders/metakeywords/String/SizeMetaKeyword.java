/*
 * Meta keyword "size" that returns the length of the placeholder's string value as an Integer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "size")
public class SizeMetaKeyword extends AbstractMetaKeyword<String, Integer> {
    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<String, Integer> handler) {
        // String.length counts UTF-16 code units, so "abc" yields 3 and a character outside the
        // Basic Multilingual Plane counts as 2.
        return handler.value().length();
    }
}
