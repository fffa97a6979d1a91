package io.lumine.mythic.api.drops;

/**
 * Anything that can be listed in a drop table. The sub-interfaces say how the drop is handed out
 * (an item, something given to a player, something placed at a location, a command, ...).
 */
public interface IDrop {

}
