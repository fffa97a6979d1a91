// Stand-in for the server API (io.papermc.paper.registry.data.dialog.type.DialogType): how the buttons of a dialog are laid out.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public interface DialogType {

    static NoticeType notice(ActionButton action) {
        return new NoticeType(action);
    }

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new ConfirmationType(yesButton, noButton);
    }

    static MultiActionType.Builder multiAction(List<ActionButton> actions) {
        return new MultiActionType.Builder(actions);
    }
}
