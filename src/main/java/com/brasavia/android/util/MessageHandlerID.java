/*
 * Defines distinct integer identifiers as constants, grouped by name prefix.
 */
package com.brasavia.android.util;

public class MessageHandlerID {
    /**
     * All values in this class are distinct. The numbers still free below 40 are 5 to 7, 13, 14,
     * 19 to 27 and 31, so a new constant needs one of these or a value above 40.
     */
    public static final int 
    MESSAGE_ID_DEFAULT                  = 0,
    NEWSMEM_CHECK_FULL_PAGE             = 1,
    NEWSMEM_PERFORM_ZOOM_TO_SCALE       = 2,
    NEWSMEM_ADJUST_VIEWS_AFTER_ZOOM     = 3,
    NEWSMEM_SET_ISSUE_PROGRESS          = 4,
    NEWSMEM_CLEAR_PAGEVIEWS_LOW_MEM     = 8,
    NEWSMEM_RELAUNCH_SUBSCRIBE_PAGE     = 9,
    NEWSMEM_CLOSED_OPTION_PAGE          = 10,
    NEWSMEM_SHOW_LOADING                = 11,
    PAGEVIEW_ADD_FULL_PAGE_IMAGE        = 12,

    PBVC_SHOW_BAR                       = 15,
    PBVC_HIDE_BAR                       = 16,
    PBVC_SET_PROGRESS                   = 17,
    PBVC_SET_BOTTOM_MARGIN              = 18,

    REDRAW_PAGES                        = 38;
    
    public static final int SEARCH_PAGE_CLOSED    = 40;

    /**
     * These constants and the ones below are not in numeric order, so check the whole class before
     * picking a new value.
     */
    public static final int NEWSMEM_RESTART_DELAY               = 32;
    public static final int NEWSMEM_START_DEATH_AFTER_DELAY     = 33;

    public static final int INVALIDATE_SEARCH_POPUP = 34; 

    public static final int XCCONFIGCHANGED = 35; 
    public static final int TRACK_NETMETRIX_START   = 36; 
    public static final int TRACK_GA_START = 37;
 
    public static final int SET_TIMEOUT_DISMISS = 39;

    public static final int OPTIONPAGE_LOAD_ARTICLE_FROM_SEARCH = 28;
    public static final int OPTIONPAGE_KILL_MAIN_ACTIVITY  = 29;
    public static final int GCM_SHOW_ENABLE_DIALOG  = 30;
}
