// Stand-in for the server API (io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody): a text body of a dialog.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record PlainMessageDialogBody(Component contents, int width) implements DialogBody {
}
