/*
 * Item-click handler of the share dialog. It builds a share link for the chosen site and opens it
 * through an ACTION_VIEW intent.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;

/**
 * Opens the chosen site's share page with the app's share text, then ends the activity. The rows
 * follow sns_website_array: 0 Twitter, 1 Facebook.
 */
final class ShareSelectListener implements AdapterView.OnItemClickListener {
    final ShareActivity activity;

    ShareSelectListener(ShareActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The share text differs between the paid and free diary directories, as in shareApp.
        String msg;
        // equals compares the string contents, so the first text is chosen only when the two paths
        // match exactly.
        if (DiaryUtils.currentDiaryDir.equals(DiaryUtils.diaryDirPath)) {
            msg = activity.getString(R.string.share_msg_google);
        } else {
            msg = activity.getString(R.string.share_msg_google_free);
        }
        String url;
        // Any position other than 0 takes the second branch.
        if (position == 0) {
            // Uri.encode percent-escapes the text, so spaces and symbols survive as one query
            // value.
            url = "https://twitter.com/intent/tweet?text=" + Uri.encode(msg);
        } else {
            url = "https://www.facebook.com/sharer.php?u="
                    + Uri.encode(activity.getString(R.string.android_market_web_server_url))
                    + "&t=" + Uri.encode(msg);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // The activity ends once the view intent has been sent.
        activity.finish();
    }
}
