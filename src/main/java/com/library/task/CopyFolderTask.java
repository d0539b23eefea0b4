/*
 * Copies a directory tree on a background thread, optionally deleting the destination first, and
 * shows a short "Finished" toast on the main thread when the copy succeeds.
 */
package com.library.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CopyFolderTask extends AsyncTask<String, Void, Boolean>{

    private Context context;
    private boolean deleteFolderIfExists;

    public CopyFolderTask(Context context, boolean deleteFolderIfExists) {
        this.context = context;
        this.deleteFolderIfExists = deleteFolderIfExists;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Expects the source path then the destination path; with fewer than two arguments it
        // fails without touching the disk.
        if (strings.length < 2) {
            return false;
        }
        try {
            // Deleting first drops destination files that the source lacks; without it,
            // copyDirectory merges into whatever is already there.
            if (deleteFolderIfExists) {
                FileUtils.deleteDirectory(new File(strings[1]));
            }
            FileUtils.copyDirectory(new File(strings[0]), new File(strings[1]));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A failed copy shows nothing; only a true result produces the toast.
        if (aBoolean) {
            Toast.makeText(context,"Finished",Toast.LENGTH_SHORT).show();
        }
    }
}
