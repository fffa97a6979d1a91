// Stand-in for the server API (org.bukkit.event.EventException): wraps what an event handler threw.
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable throwable) {
        super(throwable);
    }

    public EventException() {
    }

    public EventException(Throwable cause, String message) {
        super(message, cause);
    }

    public EventException(String message) {
        super(message);
    }
}
