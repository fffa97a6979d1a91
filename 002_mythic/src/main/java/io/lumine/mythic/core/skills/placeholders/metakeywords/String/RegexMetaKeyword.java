/*
 * Meta keyword that answers whether the pattern in the REGEX attribute occurs anywhere in the
 * input string. Compiled patterns are shared by all instances through a static cache keyed by the
 * pattern text, so repeated checks with the same expression skip recompiling.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

@MythicMetaKeyword(name = "regex")
public class RegexMetaKeyword extends AbstractMetaKeyword<String, Boolean> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute REGEX = CommonAttributes.REGEX;

    private static final int CACHE_MAX = 256;
    private static final ConcurrentHashMap<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();

    @Override
    public Boolean extract(MetaKeywords.ExtractionHandler<String, Boolean> context) {

        final String source = context.getString(REGEX);
        Pattern pattern = PATTERN_CACHE.get(source);
        if (pattern == null) {
            // An invalid expression throws PatternSyntaxException here, before anything is put in
            // the cache.
            pattern = Pattern.compile(source);
            // Bounds the cache: once it holds CACHE_MAX patterns, every cached pattern is dropped
            // before the new one is added, so later lookups compile again.
            if (PATTERN_CACHE.size() >= CACHE_MAX) {
                PATTERN_CACHE.clear();
            }
            PATTERN_CACHE.put(source, pattern);
        }
        // find() accepts a match on any substring: "ab" is true for "xaby". The pattern itself
        // needs ^ and $ to require a whole-string match.
        return pattern.matcher(context.value()).find();

    }

}
