/*
 * Handles a download-complete broadcast by matching its id against the ids kept in Utils. A kept
 * download only gets a toast. A share or repost download closes the waiting dialog, finds the
 * file's content uri and local path, and sends the file with ACTION_SEND: through a chooser for a
 * share, or straight to the Instagram app for a repost. An id that matches none of them is
 * ignored.
 */
package com.pelmenex.storysaver.Classes;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

/**
 * Ends the downloads that Methods.TempDownloadData queued: a kept one is announced, a share or
 * repost one is handed to the chooser or to the Instagram app.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 stands for a missing extra; it matches nothing unless one of the stored ids is -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id == Utils.storyDownloadID || id == Utils.profileDownloadID) {
            Toast.makeText(context, "Saved to Downloads/" + Methods.FOLDER, Toast.LENGTH_SHORT).show();
        } else if (id == Utils.storyShareID || id == Utils.storyRepostID) {
            if (Utils.dialog != null) {
                // The dialog is closed before the file lookup, so a failed download below still
                // leaves no dialog open.
                Utils.dialog.dismiss();
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = downloadManager.getUriForDownloadedFile(id);
            // A null uri means there is no finished file for this id, so nothing is sent.
            if (uri == null) {
                return;
            }
            String localUri = "";
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            if (cursor.moveToFirst()) {
                // The local uri is used only for its file extension.
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(localUri.endsWith(".mp4") ? "video/*" : "image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content uri without storage permission of its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (id == Utils.storyShareID) {
                send = Intent.createChooser(send, "Share via");
            } else {
                send.setPackage("com.instagram.android");
            }
            // Needed because a receiver's context is not an activity, and starting an activity
            // from it requires a new task.
            send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(send);
        }
    }
}
