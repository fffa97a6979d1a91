// Stand-in for the server API (io.papermc.paper.registry.data.dialog.type.MultiActionType): a dialog with a grid of buttons and an optional exit button.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public record MultiActionType(List<ActionButton> actions, ActionButton exitAction, int columns) implements DialogType {

    public static final class Builder {
        private final List<ActionButton> actions;
        private ActionButton exitAction;
        private int columns = 2;

        Builder(List<ActionButton> actions) {
            this.actions = List.copyOf(actions);
        }

        public Builder exitAction(ActionButton exitAction) {
            this.exitAction = exitAction;
            return this;
        }

        public Builder columns(int columns) {
            this.columns = columns;
            return this;
        }

        public MultiActionType build() {
            return new MultiActionType(actions, exitAction, columns);
        }
    }
}
