/*
 * Holds, as compile-time constants, the string names of database files, tables, columns and
 * property keys. Java inlines such constants into each class that references them, so a changed
 * value takes effect only after those classes are recompiled. The values are grouped into file
 * names, table names, prefixed columns per entity, unprefixed listing columns and plain property
 * keys. If these strings name columns in an existing database file, changing one here does not
 * rename anything already stored.
 */
package com.library.constant;

public class DatabaseString
{
    /**
     * The leading slash lets these be appended straight to a directory path; for example, dir +
     * DB_FEED_DB gives dir/feed.db. DB_NAME below has no slash, so it stays a bare file name.
     */
    public static final String DB_FEED_DB = "/feed.db";
    public static final String DB_FAVORITES_FEED_DB = "/rssreader_favorites.db";

    public static final String DB_NAME = "database.db";

    public static final String DB_TABLE_SAVED_JSON = "savedjson";

    /**
     * Search and favorite tables come in parallel sets of three (home, job, auto), so a new
     * category needs one table of each kind.
     */
    public static final String DB_TABLE_HOME_SEARCHES = "home_searches";
    public static final String DB_TABLE_JOB_SEARCHES = "job_searches";
    public static final String DB_TABLE_AUTO_SEARCHES = "auto_searches";

    public static final String DB_TABLE_HOME_FAVORITES = "home_favorites";
    public static final String DB_TABLE_JOB_FAVORITES = "job_favorites";
    public static final String DB_TABLE_AUTO_FAVORITES = "auto_favorites";


    /**
     * Each column name carries a short entity prefix (pl_, ar_, md_, ca_), which keeps columns
     * from different entities distinct if they appear in one query.
     */
    public static final String DB_COLUMN_PLAYLIST_ID = "pl_id";
    public static final String DB_COLUMN_PLAYLIST_ARTICLE_ID = "pl_arId";
    public static final String DB_COLUMN_PLAYLIST_FEED_ID = "pl_feedId";
    public static final String DB_COLUMN_PLAYLIST_PRIORITY = "pl_priority";
    public static final String DB_COLUMN_PLAYLIST_INSERT_DATE = "pl_insertdate";
    public static final String DB_COLUMN_PLAYLIST_CATEGORY_LIST_ID = "pl_catListId";

    public static final String DB_COLUMN_ARTICLE_ID = "ar_id";
    public static final String DB_COLUMN_ARTICLE_FEED_ID = "ar_feedId";
    public static final String DB_COLUMN_ARTICLE_IS_HTML_ARTICLE = "ar_isHtmlArticle";
    public static final String DB_COLUMN_ARTICLE_MEDIA_ID = "ar_mdId";
    public static final String DB_COLUMN_ARTICLE_CATEGORY_ID = "ar_catId";
    public static final String DB_COLUMN_ARTICLE_PRIORITY = "ar_priority";
    public static final String DB_COLUMN_ARTICLE_ACTION = "ar_action";
    public static final String DB_COLUMN_ARTICLE_SUBTITLE = "ar_subtitle";
    public static final String DB_COLUMN_ARTICLE_SUMMARY = "ar_summary";
    public static final String DB_COLUMN_ARTICLE_THUMBNAIL = "ar_thumb";
    public static final String DB_COLUMN_ARTICLE_IMAGE = "ar_image";
    public static final String DB_COLUMN_ARTICLE_GALLERY = "ar_gallery";
    public static final String DB_COLUMN_ARTICLE_SOURCE = "ar_source";
    public static final String DB_COLUMN_ARTICLE_BYLINE = "ar_byline";
    public static final String DB_COLUMN_ARTICLE_TITLE = "ar_title";
    /**
     * Articles carry three separate date columns: the article date, the insert date and the update
     * date.
     */
    public static final String DB_COLUMN_ARTICLE_DATE = "ar_articledate";
    public static final String DB_COLUMN_ARTICLE_INSERT_DATE = "ar_insertdate";
    public static final String DB_COLUMN_ARTICLE_UPDATE_DATE = "ar_updatedate";
    public static final String DB_COLUMN_ARTICLE_HTML = "ar_htmlbody";
    public static final String DB_COLUMN_ARTICLE_READ = "ar_read";

    public static final String DB_COLUMN_MEDIA_ID = "md_id";
    public static final String DB_COLUMN_MEDIA_DATA = "md_data";

    public static final String DB_COLUMN_CATEGORY_ID = "ca_id";
    public static final String DB_COLUMN_CATEGORY_TREE_ID = "ca_treeId";
    public static final String DB_COLUMN_CATEGORY_LABEL = "ca_label";
    public static final String DB_COLUMN_CATEGORY_LAST_UPDATE = "ca_lastupdate";



    //Verticals
    public static final String DB_COLUMN_VERTICALS_LISTING_TITLE = "title";
    /**
     * These listing columns have no prefix, so the title column shares its value with
     * DB_PROPERTY_TITLE, and the two constants compare equal.
     */
    public static final String DB_COLUMN_VERTICALS_LISTING_CATEGORY_NAME = "categoryname";
    public static final String DB_COLUMN_VERTICALS_LISTING_MAKE = "make";
    public static final String DB_COLUMN_VERTICALS_LISTING_URL = "url";
    public static final String DB_COLUMN_VERTICALS_LISTING_MILEAGE = "mileage";
    public static final String DB_COLUMN_VERTICALS_LISTING_PRICE = "price";
    public static final String DB_COLUMN_VERTICALS_LISTING_DESCRIPTION = "description";
    public static final String DB_COLUMN_VERTICALS_LISTING_DATE = "dateentered";
    public static final String DB_COLUMN_VERTICALS_LISTING_ID = "id";
    public static final String DB_COLUMN_VERTICALS_LISTING_ADDRESS = "address1";
    public static final String DB_COLUMN_VERTICALS_LISTING_CITY = "city";
    public static final String DB_COLUMN_VERTICALS_LISTING_LATITUDE = "latitude";
    public static final String DB_COLUMN_VERTICALS_LISTING_LONGITUDE = "longitude";







    /**
     * Property keys use plain lowercase values without entity prefixes; lastupdate, for instance,
     * differs from the category column ca_lastupdate only by that prefix.
     */
    public final static String DB_FEED_ID = "feedId";
    public final static String DB_PROPERTY_LASTUPDATE = "lastupdate";
    public final static String DB_PROPERTY_TITLE = "title";
    public final static String DB_PROPERTY_CATEGORY = "category";
    public final static String DB_PROPERTY_PRIORITY = "priority";
    public final static String DB_PROPERTY_THUMBNAIL = "thumbnail";

    public final static String DB_PROPERTY_IMAGE = "image";
    public final static String DB_PROPERTY_SUMMARY = "summary";
    public final static String DB_PROPERTY_SUBTITLE = "subtitle";
    public final static String DB_PROPERTY_HTMLBODY = "htmlbody";
    public final static String DB_PROPERTY_BYLINE = "byline";
    public final static String DB_PROPERTY_SOURCE = "source";

}
