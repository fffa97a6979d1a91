// Stand-in for the server API (io.papermc.paper.dialog.DialogResponseView): the values a player entered in a dialog, by input key.
package io.papermc.paper.dialog;

import java.util.Map;

public interface DialogResponseView {

    String getText(String key);

    Boolean getBoolean(String key);

    Float getFloat(String key);

    static DialogResponseView of(Map<String, ?> values) {
        return new DialogResponseView() {
            @Override
            public String getText(String key) {
                Object v = values.get(key);
                return v == null ? null : v.toString();
            }

            @Override
            public Boolean getBoolean(String key) {
                Object v = values.get(key);
                return v instanceof Boolean ? (Boolean) v : v == null ? null : Boolean.valueOf(v.toString());
            }

            @Override
            public Float getFloat(String key) {
                Object v = values.get(key);
                if (v instanceof Number) {
                    return ((Number) v).floatValue();
                }
                try {
                    return v == null ? null : Float.valueOf(v.toString());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        };
    }
}
