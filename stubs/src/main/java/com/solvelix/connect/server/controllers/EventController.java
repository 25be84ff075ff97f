// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.server.controllers;

import com.solvelix.connect.model.ServerEvent;

import java.util.ArrayList;
import java.util.List;

/** Keeps the dispatched server events in memory. */
public class EventController {
    private static final EventController INSTANCE = new EventController();
    private final List<ServerEvent> events = new ArrayList<>();

    public static EventController getInstance() {
        return INSTANCE;
    }

    public synchronized void dispatchEvent(ServerEvent event) {
        events.add(event);
    }

    public synchronized List<ServerEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
