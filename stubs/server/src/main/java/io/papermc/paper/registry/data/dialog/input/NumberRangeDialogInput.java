// Stand-in for the server API (io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput): a slider input over a range of numbers.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public record NumberRangeDialogInput(String key, Component label, int width, String labelFormat, float start, float end, Float initial, Float step) implements DialogInput {

    public static final class Builder {
        private final String key;
        private final Component label;
        private final float start;
        private final float end;
        private int width = 200;
        private String labelFormat = "options.generic_value";
        private Float initial;
        private Float step;

        Builder(String key, Component label, float start, float end) {
            this.key = key;
            this.label = label;
            this.start = start;
            this.end = end;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder labelFormat(String labelFormat) {
            this.labelFormat = labelFormat;
            return this;
        }

        public Builder initial(Float initial) {
            this.initial = initial;
            return this;
        }

        public Builder step(Float step) {
            this.step = step;
            return this;
        }

        public NumberRangeDialogInput build() {
            return new NumberRangeDialogInput(key, label, width, labelFormat, start, end, initial, step);
        }
    }
}
