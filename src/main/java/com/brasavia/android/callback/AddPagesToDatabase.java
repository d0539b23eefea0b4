/*
 * Stores image rows for an explicit list of page folders rather than scanning for them. Folder
 * names and their page ids come from the comma-separated string given to the constructor, and each
 * folder lives directly under the issue folder, which must also hold the pages db. Completion is
 * always forwarded to the wrapped callback with the incoming flag.
 */
package com.brasavia.android.callback;

import com.brasavia.android.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPagesToDatabase extends BaseAddPagesCallback {
    private String filenamesPlusPageId = "";

    public AddPagesToDatabase(String filenamesPlusPageId, String finalBaseLocalUrl4, Callback callback) {
        super(callback);

        this.filenamesPlusPageId = filenamesPlusPageId;
        this.finalBaseLocalUrl4 = finalBaseLocalUrl4;
    }

    @Override
    public void execute(Boolean ok) {
        File issueFolder = new File(finalBaseLocalUrl4);
        File[] issueFiles = issueFolder.listFiles();

        if (issueFiles != null && issueFiles.length > 0) {
            setPagesDbLocation(issueFiles);

            if (new File(pagesDbLocation).exists()) {
                String[] filenamePlusPageIdArray;
                List<ImageItem> imageItems = new ArrayList<>();

                // Each entry is a folder name, the literal "pageID", then the id; for example
                // "p01pageID7,p02pageID8" gives folder "p01" with id 7 and folder "p02" with id 8.
                // An entry without "pageID" or with a non-numeric id throws here.
                filenamePlusPageIdArray = filenamesPlusPageId.split(",");

                for (String filenamePlusPageId : filenamePlusPageIdArray) {
                    String[] filenameAndPageId = filenamePlusPageId.split("pageID");
                    String filename = filenameAndPageId[0];
                    int pageId = Integer.parseInt(filenameAndPageId[1]);
                    // Plain concatenation, so the base path needs a trailing separator for the
                    // folder to be found.
                    File pageFolder = new File(finalBaseLocalUrl4.concat(filename));

                    if (pageFolder.exists() && pageFolder.isDirectory() && pageFolder.listFiles() != null) {
                        File[] temp = pageFolder.listFiles();

                        for (File tempFile : temp) {
                            imageItems.add(getImageItemForDbFromFile(tempFile, pageId));
                        }
                    }
                }

                storeImageItemIntoDb(imageItems);
            }
        }

        onProcessFinished(ok);
    }
}
