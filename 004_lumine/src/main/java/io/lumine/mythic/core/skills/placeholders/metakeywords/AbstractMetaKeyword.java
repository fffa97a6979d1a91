/*
 * Base for meta keywords that turn a T into a K, collecting their attributes by reflection over
 * annotated fields of the concrete subclass.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractMetaKeyword<T, K>  {
    public Collection<MetaKeywords.MetaKeywordsAttribute> getAttributes() {
        List<MetaKeywords.MetaKeywordsAttribute> attributes = new ArrayList<>();

        // Only fields declared on the concrete class are scanned, and reflection gives them in no
        // fixed order.
        for (Field field : getClass().getDeclaredFields()) {
            if (MetaKeywords.MetaKeywordsAttribute.class.isAssignableFrom(field.getType())) {
                MythicMetaKeywordAttribute annotation = field.getAnnotation(MythicMetaKeywordAttribute.class);
                if(annotation == null) continue;
                field.setAccessible(true);

                try {
                    // Reads with a null receiver, so attribute fields must be static. Each
                    // attribute is rebuilt carrying its annotation's index.
                    MetaKeywords.MetaKeywordsAttribute base = (MetaKeywords.MetaKeywordsAttribute) field.get(null);
                    attributes.add(base.toBuilder().index(annotation.index()).build());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return attributes;
    }

    public abstract K extract(MetaKeywords.ExtractionHandler<T, K> handler);
}
