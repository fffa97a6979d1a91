// Stand-in for the server API (io.papermc.paper.registry.data.dialog.DialogRegistryEntry): the parts a dialog is built from.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface DialogRegistryEntry {

    DialogBase base();

    DialogType type();

    interface Builder extends DialogRegistryEntry {

        Builder base(DialogBase base);

        Builder type(DialogType type);
    }
}
