// Stand-in for the server API (io.papermc.paper.dialog.Dialog): a dialog screen shown to a player: its base and its type.
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.type.DialogType;

public interface Dialog {

    DialogBase base();

    DialogType type();

    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        Entry entry = new Entry();
        value.accept((RegistryBuilderFactory<Dialog, Entry>) () -> entry);
        // An unset base or type stays null here and the Dialog is still built; Paper's dialog
        // builder throws when either was never set.
        DialogBase base = entry.base;
        DialogType type = entry.type;
        return new Dialog() {
            @Override
            public DialogBase base() {
                return base;
            }

            @Override
            public DialogType type() {
                return type;
            }

            @Override
            public String toString() {
                return "Dialog[base=" + base + ", type=" + type + "]";
            }
        };
    }

    final class Entry implements DialogRegistryEntry.Builder {
        private DialogBase base;
        private DialogType type;

        @Override
        public DialogBase base() {
            return base;
        }

        @Override
        public DialogType type() {
            return type;
        }

        @Override
        public DialogRegistryEntry.Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        @Override
        public DialogRegistryEntry.Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
