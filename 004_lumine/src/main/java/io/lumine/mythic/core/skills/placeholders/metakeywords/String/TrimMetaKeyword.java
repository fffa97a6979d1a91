/*
 * Meta keyword "trim" that returns the string value with leading and trailing whitespace removed.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "trim")
public class TrimMetaKeyword extends AbstractMetaKeyword<String, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // String.trim strips only characters at or below U+0020, so "  ab " becomes "ab".
        return handler.value().trim();
    }
}
