// Stand-in for the server API (io.papermc.paper.registry.data.dialog.action.DialogActionCallback): what runs when a dialog button is clicked.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;
import net.kyori.adventure.audience.Audience;

@FunctionalInterface
public interface DialogActionCallback {

    void accept(DialogResponseView response, Audience audience);
}
