/*
 * Puts the VALUE attribute's string at the front of the incoming list and returns that same list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
            name = "prepend"
    )
    public class PrependMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

        /**
         * Shared CommonAttributes.VALUE, the same instance that append and insert read.
         */
        @MythicMetaKeywordAttribute(index = 1)
        public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

        public PrependMetaKeyword() {
            super();
        }

        @Override
        public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
            // Adding at position 0 shifts every existing element one place to the right: [b, c]
            // with a becomes [a, b, c]. Position 0 is valid even on an empty list, giving a
            // one-element list.
            handler.value().add(0, handler.getString(VALUE));
            return handler.value();
        }

    }
