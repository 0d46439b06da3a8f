package com.alterel.eventstrategy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alterel.model.ViewFileEntry;

import java.io.File;

/**
 * Click listener that opens the folder of a junk entry in a file browser (any app that views
 * folders); without one nothing happens.
 */
public class OnClickListenerCallFileBrowser implements View.OnClickListener {
    private final Activity mActivity;
    private final ViewFileEntry mEntry;

    public OnClickListenerCallFileBrowser(Activity activity, ViewFileEntry entry) {
        mActivity = activity;
        mEntry = entry;
    }

    @Override
    public void onClick(View v) {
        if (mActivity == null || mEntry == null || mEntry.path == null) return;
        File file = new File(mEntry.path);
        File dir = file.isDirectory() ? file : file.getParentFile();
        if (dir == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(dir), "resource/folder");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no file browser installed
        } catch (RuntimeException e) {
            // file:// uris are refused on newer systems
        }
    }
}
