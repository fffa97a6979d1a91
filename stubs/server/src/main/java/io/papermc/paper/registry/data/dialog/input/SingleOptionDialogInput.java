// Stand-in for the server API (io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput): a choice of one of several options.
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;

import net.kyori.adventure.text.Component;

public record SingleOptionDialogInput(String key, Component label, int width, List<OptionEntry> entries, boolean labelVisible) implements DialogInput {

    public record OptionEntry(String id, Component display, boolean initial) {

        public static OptionEntry create(String id, Component display, boolean initial) {
            return new OptionEntry(id, display, initial);
        }
    }

    public static final class Builder {
        private final String key;
        private final Component label;
        private final List<OptionEntry> entries;
        private int width = 200;
        private boolean labelVisible = true;

        Builder(String key, Component label, List<OptionEntry> entries) {
            this.key = key;
            this.label = label;
            this.entries = List.copyOf(entries);
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder labelVisible(boolean labelVisible) {
            this.labelVisible = labelVisible;
            return this;
        }

        public SingleOptionDialogInput build() {
            return new SingleOptionDialogInput(key, label, width, entries, labelVisible);
        }
    }
}
