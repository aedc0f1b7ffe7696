/*
 * Immutable pairing of an optional event with a total count and a current position; the
 * two-argument constructor leaves event null.
 */
package com.zalviren.carbon.model.entity;

public class EventProgress {

    private Event event;
    private int total;
    private int current;

    public EventProgress(int total, int current) {
        this.total = total;
        this.current = current;
    }

    public EventProgress(Event event, int total, int current) {
        this(total, current);
        this.event = event;
    }

    public int getTotal() {
        return total;
    }

    public int getCurrent() {
        return current;
    }
}
