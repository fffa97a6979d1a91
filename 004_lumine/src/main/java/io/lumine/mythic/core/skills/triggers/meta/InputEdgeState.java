/*
 * Turns two input snapshots into rising edges: a flag is true only when that key is held now but
 * was not held before, and any reports whether at least one key was newly pressed.
 */
package io.lumine.mythic.core.skills.triggers.meta;

public record InputEdgeState(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean sneak, boolean sprint) {

    public static InputEdgeState from(InputState previous, InputState current) {
        // A null snapshot counts as nothing held, so with no previous state every key held now is
        // an edge.
        InputState oldState = previous == null ? InputState.EMPTY : previous;
        InputState newState = current == null ? InputState.EMPTY : current;
        return new InputEdgeState(
                !oldState.forward() && newState.forward(),
                !oldState.backward() && newState.backward(),
                !oldState.left() && newState.left(),
                !oldState.right() && newState.right(),
                !oldState.jump() && newState.jump(),
                !oldState.sneak() && newState.sneak(),
                !oldState.sprint() && newState.sprint()
        );
    }

    public boolean any() {
        return forward || backward || left || right || jump || sneak || sprint;
    }
}
