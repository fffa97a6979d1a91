/*
 * Tests whether the input string contains a match for a regular expression taken from the REGEX
 * attribute, for the "regex" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@MythicMetaKeyword(name = "regex")
public class RegexMetaKeyword extends AbstractMetaKeyword<String, Boolean> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute REGEX = CommonAttributes.REGEX;

    public RegexMetaKeyword() {
    }

    public Boolean extract(MetaKeywords.ExtractionHandler<String, Boolean> handler) {
        // The pattern is compiled again on every call; a malformed expression throws
        // PatternSyntaxException from here.
        Pattern pattern = Pattern.compile(handler.getString(REGEX));
        Matcher matcher = pattern.matcher(handler.value());
        // find succeeds on a match anywhere in the input, unlike matches, which needs the whole
        // string to match; for example, "\d+" is found in "lvl12".
        return matcher.find();
    }
}
