/*
 * Stand-in for React Native's DeviceEventManagerModule and its RCTDeviceEventEmitter (React Native's
 * runtime needs native libraries that cannot load on the JVM): the emitter hands each event to the
 * listeners the JavaScript side (a test, the example) added for its name, as DeviceEventEmitter.addListener
 * does in JavaScript.
 */
package com.facebook.react.modules.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceEventManagerModule {

    public static class RCTDeviceEventEmitter {

        public interface Listener {
            void onEvent(Object data);
        }

        private final Map<String, List<Listener>> mListeners = new ConcurrentHashMap<>();

        public void addListener(String eventName, Listener listener) {
            List<Listener> listeners = mListeners.get(eventName);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                mListeners.put(eventName, listeners);
            }
            listeners.add(listener);
        }

        /**
         * Calls each listener at once on the calling thread; React Native queues the event for the
         * JavaScript thread.
         */
        public void emit(String eventName, Object data) {
            List<Listener> listeners = mListeners.get(eventName);
            if (listeners != null) {
                for (Listener listener : listeners) {
                    listener.onEvent(data);
                }
            }
        }
    }
}
