// Stand-in for the server API (io.papermc.paper.registry.data.dialog.type.NoticeType): a dialog with one button.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record NoticeType(ActionButton action) implements DialogType {
}
