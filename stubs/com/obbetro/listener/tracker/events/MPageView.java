/*
 * Part of the page-view tracker stand-in (the tracker library MListener drives is served by no
 * registry): a small working replacement that builds each event and sends it with an HTTP GET to
 * the collector URL it is given. See MTracker.
 */
package com.obbetro.listener.tracker.events;

public class MPageView extends MEvent {

    private MPageView() {
    }

    @Override
    public String getEvent() {
        return "pv";
    }

    public static class Builder {
        private final MPageView event = new MPageView();

        public Builder section(String section) {
            event.fields.put("section", section);
            return this;
        }

        public Builder pageUrl(String pageUrl) {
            event.fields.put("pageUrl", pageUrl);
            return this;
        }

        /** A JSON object; the tracker may send it base64-encoded. */
        public Builder context(String context) {
            event.fields.put("context", context);
            return this;
        }

        public Builder pageTitle(String pageTitle) {
            event.fields.put("pageTitle", pageTitle);
            return this;
        }

        public Builder userId(String userId) {
            event.fields.put("userId", userId);
            return this;
        }

        public Builder pageType(String pageType) {
            event.fields.put("pageType", pageType);
            return this;
        }

        public MPageView build() {
            return event;
        }
    }
}
