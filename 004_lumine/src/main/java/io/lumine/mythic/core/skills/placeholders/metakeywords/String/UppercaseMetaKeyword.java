/*
 * Meta keyword "uppercase" that returns the string value converted to upper case.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "uppercase")
public class UppercaseMetaKeyword extends AbstractMetaKeyword<String, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // The no-argument toUpperCase follows the JVM's default locale, so letters such as "i" can
        // map differently from one locale to another.
        return handler.value().toUpperCase();
    }
}
