// Stand-in for the server API (io.papermc.paper.registry.data.dialog.body.DialogBody): a piece of a dialog body: a message or an item.
package io.papermc.paper.registry.data.dialog.body;

import org.bukkit.inventory.ItemStack;

import net.kyori.adventure.text.Component;

public interface DialogBody {

    static ItemDialogBody.Builder item(ItemStack item) {
        return new ItemDialogBody.Builder(item);
    }

    static PlainMessageDialogBody plainMessage(Component contents) {
        return new PlainMessageDialogBody(contents, 200);
    }

    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new PlainMessageDialogBody(contents, width);
    }
}
