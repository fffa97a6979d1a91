// Stand-in for LibsDisguises' API: me.libraryaddict.disguise.utilities.parser.DisguiseParseException, a disguise
// text that cannot be read.
package me.libraryaddict.disguise.utilities.parser;

public class DisguiseParseException extends Exception {

    public DisguiseParseException(String message) {
        super(message);
    }
}
