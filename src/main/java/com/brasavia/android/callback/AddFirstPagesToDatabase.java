/*
 * Scans every entry in the parent directory of the given path for page folders. Each folder's page
 * id comes from looking up its name in the pages table of the pages db found in that same listing,
 * and one image row is inserted for every file inside the folder. The db path is then published to
 * MainApplication. The wrapped callback always runs last with the incoming flag, whether or not
 * anything was stored.
 */
package com.brasavia.android.callback;

import com.brasavia.android.model.ImageItem;
import com.rennotra.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddFirstPagesToDatabase extends BaseAddPagesCallback {
    public AddFirstPagesToDatabase(String finalBaseLocalUrl4, Callback callback) {
        super(callback);
        this.finalBaseLocalUrl4 = finalBaseLocalUrl4;
    }

    @Override
    public void execute(Boolean ok) {
        File issueFolder = new File(finalBaseLocalUrl4);
        File[] issueFiles = new File(issueFolder.getParent()).listFiles();

        if (issueFiles != null && issueFiles.length > 0) {
            setPagesDbLocation(issueFiles);

            if (new File(pagesDbLocation).exists()) {
                List<ImageItem> imageItems = new ArrayList<>();

                for (File tmpFile : issueFiles) {
                    // Each call opens the pages db and runs one lookup. Names that are not in the
                    // pages table, including the db file itself, give -1 and are skipped.
                    int pageId = getPageIdFromFileName(tmpFile.getName());

                    if (pageId > -1 && tmpFile.exists() && tmpFile.isDirectory() && tmpFile.listFiles() != null) {
                        File[] filesPlacedInsidePageDirectory = tmpFile.listFiles();

                        for (File fileInsidePageDirectory : filesPlacedInsidePageDirectory) {
                            imageItems.add(getImageItemForDbFromFile(fileInsidePageDirectory, pageId));
                        }
                    }
                }

                storeImageItemIntoDb(imageItems);
            }
        }

        MainApplication.mCurrentIssuePagesDbPath = pagesDbLocation;

        onProcessFinished(ok);
    }
}
