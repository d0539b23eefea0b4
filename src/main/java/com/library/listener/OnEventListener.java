package com.library.listener;

/**
 * Used to notify custom view events directly to container
 */
public interface OnEventListener{
    
    /**
     * The meaning of each command value is set by the view that sends it.
     */
    void onEvent(int command);
}
