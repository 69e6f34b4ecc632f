/*
 * Abstract collector for one event group. Subclasses supply the group name; ReportManager queues
 * events, checks for pending ones, serializes them in insertion order into a JSON array, then
 * clears them. It has no lock of its own and relies on ReportManager's lock.
 */
package com.netease.nrtc.reporter.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class EventBase {
    private ArrayList<ReportEvent> events = new ArrayList<>();

    abstract protected String eventName();

    JSONArray toJsonArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (ReportEvent event : events) {
            array.put(event.toJson());
        }
        return array;
    }

    boolean hasEvents() {
        return !events.isEmpty();
    }

    void addEvent(ReportEvent event) {
        events.add(event);
    }

    void clear() {
        events.clear();
    }
}
