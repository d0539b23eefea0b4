/*
 * Shared machinery for the page-import callbacks. A subclass first calls setPagesDbLocation to
 * pick the pages db from a folder listing, then builds ImageItems from page files and writes them
 * in one batch with storeImageItemIntoDb, and finally calls onProcessFinished to pass the result
 * on. Every database helper opens its own connection on pagesDbLocation and closes it before
 * returning, so that field must be set before any of them runs.
 */
package com.brasavia.android.callback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.ImageItem;
import com.rennotra.MainApplication;

import java.io.File;
import java.util.List;

abstract class BaseAddPagesCallback implements Callback {
    static final String TAG = "ADD_PAGES";
    /**
     * Filled in by the subclass constructors.
     */
    String finalBaseLocalUrl4;
    /**
     * Stays empty until setPagesDbLocation finds a match.
     */
    String pagesDbLocation = "";
    private Callback callback;

    BaseAddPagesCallback(Callback callback) {
        this.callback = callback;
    }


    void onProcessFinished(boolean ok) {
        if (callback != null) {
            callback.execute(ok);
        }
    }

    /**
     * Takes the first entry whose path ends in "pages.db" and also contains
     * MainApplication.toLoad. If toLoad is null or nothing matches, the previous value is kept.
     */
    void setPagesDbLocation(File[] issueFiles) {
        for (File file : issueFiles) {
            if (file.toString().endsWith("pages.db") &&
                    MainApplication.toLoad != null &&
                    file.toString().contains(MainApplication.toLoad)) {
                pagesDbLocation = file.toString();
                Log.log(TAG, "set pages db location -> ".concat(pagesDbLocation));
                break;
            }
        }
    }

    /**
     * Maps a page file to a row. "pagetext.pdf" gets type "LT" and a fixed 100x100 size;
     * "text.gif" gives "LT", "graph.jpg" gives "LG", "low.jpg" gives "LL", and any other name
     * gives an empty type. For non-PDF files the size comes from decoding the whole image and
     * stays 100x100 if decoding fails.
     */
    ImageItem getImageItemForDbFromFile(File thisFile, int pageId) {
        String filenameToShow = "";
        int widthToShow = 100, heightToShow = 100;

        if (thisFile.getName().endsWith("pagetext.pdf")) {
            filenameToShow = "LT";
            widthToShow = 100;
            heightToShow = 100;
        } else {
            if (thisFile.getName().endsWith("text.gif"))
                filenameToShow = "LT";
            else if (thisFile.getName().endsWith("graph.jpg"))
                filenameToShow = "LG";
            else if (thisFile.getName().endsWith("low.jpg"))
                filenameToShow = "LL";

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            Bitmap mBitmap = BitmapFactory.decodeFile(thisFile.getAbsolutePath());
            if (mBitmap != null) {
                widthToShow = mBitmap.getWidth();
                heightToShow = mBitmap.getHeight();
            }
        }

        String mFilePath = thisFile.getAbsolutePath();
        // Stores the path relative to the app files directory by swapping that prefix for "./".
        mFilePath = mFilePath.replace(SharedFunctions.getFilesDirPath(BrasaVia.getInstance()), "./");
        return new ImageItem(pageId, filenameToShow, mFilePath, widthToShow, heightToShow);
    }

    private SQLiteDatabase getDbInstance() {
        SQLiteDatabase database = null;

        // The opening flags depend on the device check below, and only this branch may create a
        // missing file.
        if (isNook()) {
            database = SQLiteDatabase.openDatabase(pagesDbLocation, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        } else {
            database = SQLiteDatabase.openDatabase(pagesDbLocation, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        return database;
    }

    /**
     * Writes all rows inside a single transaction, so an exception on any insert skips
     * setTransactionSuccessful and rolls the whole batch back. Failures are swallowed and not
     * reported to the caller. A null or empty list never opens the db.
     */
    void storeImageItemIntoDb(List<ImageItem> imageItems) {
        if (imageItems != null && imageItems.size() > 0) {
            try (SQLiteDatabase database = getDbInstance()) {
                try {
                    database.beginTransaction();

                    for (ImageItem imageItem : imageItems) {
                        ContentValues values = new ContentValues();

                        values.put("pageId", imageItem.getPageIdForInsert());
                        values.put("type", imageItem.getImageType());
                        values.put("base64image", imageItem.getBase64Image());
                        values.put("sizeX", imageItem.getWidth());
                        values.put("sizeY", imageItem.getHeight());
                        database.insert("images", null, values);
                    }

                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the pageId of the pages row whose filename equals the given name. It returns -1 when
     * there is no such row, no pageId column, or any error, such as a missing db.
     */
    int getPageIdFromFileName(String fileName) {
        int toReturn = -1;

        try (SQLiteDatabase database = getDbInstance()) {
            int columnIndex;
            String query = "SELECT pageId FROM pages WHERE filename = ?;";

            try (Cursor queryCursor = database.rawQuery(query, new String[]{fileName})) {
                if (queryCursor != null && queryCursor.getCount() > 0 && queryCursor.moveToFirst()) {
                    columnIndex = queryCursor.getColumnIndex("pageId");

                    if (columnIndex > -1) {
                        toReturn = queryCursor.getInt(columnIndex);
                    }
                }
            }
        } catch (Exception e) {
        }

        return toReturn;
    }

    private boolean isNook() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.PRODUCT;

        // True only when the manufacturer contains "BN LLC" and the product name contains "HD".
        return manufacturer.trim().contains("BN LLC") && model.trim().contains("HD");
    }
}
