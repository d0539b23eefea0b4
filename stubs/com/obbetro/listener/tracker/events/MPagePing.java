/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker.events;

public class MPagePing extends MEvent {

    private MPagePing() {
    }

    @Override
    public String getEvent() {
        return "pp";
    }

    public static class Builder {
        private final MPagePing event = new MPagePing();

        public Builder type(String type) {
            event.fields.put("type", type);
            return this;
        }

        public Builder scrollPercent(Integer scrollPercent) {
            event.scrollPercent = scrollPercent;
            event.fields.put("scrollPercent", String.valueOf(scrollPercent));
            return this;
        }

        public MPagePing build() {
            return event;
        }
    }
}
