/*
 * Full-screen list that shows help pages as images decoded from numbered jpg files in a
 * locale-specific folder. onCreate picks the folder. If the folder is missing, HelpCopyThread
 * unpacks it behind a progress dialog; otherwise message 1 is posted at once. LoadHandler then
 * counts the jpg files and installs a PreviewAdapter. The adapter asks getPreviewBmp for each row,
 * which caches decoded bitmaps in previews, and onScroll recycles those far from the visible rows.
 */
package com.jaldetec.happydiary_free.help;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Help extends ListActivity implements
        android.widget.AbsListView.OnScrollListener
{
    /**
     * Number of jpg files found, and so the adapter's row count.
     */
    int previewCount = 0;
    /**
     * Cache of PreviewEntry objects, at most one per decoded page index; it is created in onCreate
     * and trimmed by onScroll.
     */
    private ArrayList previews = null;
    File[] helpFiles = null;
    /**
     * Default only; onCreate replaces it based on the locale.
     */
    String helpDir = DiaryUtils.currentDiaryDir + "helpEn";

    PreviewAdapter adapter;
    /**
     * Built in the constructor on the main thread, so messages posted by HelpCopyThread are
     * handled on the main thread.
     */
    Handler handler;
    /**
     * Static, so it is shared by all instances; set in onCreate and used as the decode width.
     */
    private static int screenWidth = 0;
    private ProgressDialog progressDialog = null;

    public Help()
    {
        handler = new LoadHandler( this );
    }

    /**
     * Null-safe and synchronized, so a repeated call or a call with no dialog shown does nothing.
     */
    final synchronized void dismissProgress()
    {
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Linear search by page index; returns null when that page is not cached.
     */
    private Bitmap getCachedBitmap( int index )
    {
        for( int i = 0; i < previews.size(); i++ )
            if( ((PreviewEntry)previews.get( i )).index == index )
                return ((PreviewEntry)previews.get( i )).bitmap;
        return null;
    }

    public final Bitmap getPreviewBmp( int index )
    {
        DiaryUtils.logDebug( "<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>getPreviewBmp index = "
                + index );

        Bitmap bmp = getCachedBitmap( index );
        if( bmp == null ) {
            PreviewEntry entry = new PreviewEntry( this );
            entry.index = index;
            // Integer addition happens before the string join, so row 2 loads "3.jpg".
            String fileName = index + 1 + ".jpg";

            // Only successful decodes are cached, so a missing or unreadable page is retried each
            // time its row is drawn.
            bmp = PaperUtils.decodeBitmap( helpDir + File.separator + fileName, screenWidth, 0 );
            if( bmp != null ) {
                entry.bitmap = bmp;
                previews.add( entry );
            }
        } else
            DiaryUtils.logDebug( "getPreviewBmp get bmp " + index );

        return bmp;
    }

    @Override
    public void onCreate( Bundle savedInstance )
    {
        super.onCreate( savedInstance );

        // Must exist before any load message or scroll callback touches the cache.
        previews = new ArrayList();
        // Window features must be requested before setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        setContentView( R.layout.preview );

        String lang = Locale.getDefault().getLanguage();
        // A Chinese default locale gets helpCn; every other language gets helpEn.
        if( lang.equals( Locale.CHINESE.getLanguage() ) )
            helpDir = DiaryUtils.currentDiaryDir + "helpCn";
        else
            helpDir = DiaryUtils.currentDiaryDir + "helpEn";

        File f = new File( helpDir );
        // Folder absent: a non-cancelable, indeterminate dialog is shown while the background copy
        // runs.
        if( !f.exists() ) {
            if( progressDialog == null )
                progressDialog = ProgressDialog.show( this, "", getText( R.string.load_file ), true, false );

            Thread t = new HelpCopyThread( this );
            t.start();
        } else
            handler.sendEmptyMessage( 1 );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the native memory of every cached page when the activity goes away.
        for( int i = 0; i < previews.size(); i++ ) {
            if( ((PreviewEntry)previews.get( i )).bitmap != null )
                ((PreviewEntry)previews.get( i )).bitmap.recycle();
        }
    }

    public void onScroll( AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount )
    {
        // One past the last visible row.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        // Trimming starts only once at least five pages are cached.
        if( previews.size() >= 5 ) {
            for( int i = 0; i < previews.size(); i++ ) {
                // Example: first visible 10 with 2 visible gives lastVisibleItem 12, so cached
                // pages below 8 or above 14 are recycled and dropped.
                if( ((PreviewEntry)previews.get( i )).index < firstVisibleItem - 2
                        || ((PreviewEntry)previews.get( i )).index > lastVisibleItem + 2 ) {
                    DiaryUtils.logDebug( "getPreviewBmp xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx remove "
                            + ((PreviewEntry)previews.get( i )).index );
                    ((PreviewEntry)previews.get( i )).bitmap.recycle();
                    previews.remove( i );
                    // Steps back so the entry that shifted into slot i is also checked.
                    i--;
                }
            }
        }

    }

    public void onScrollStateChanged( AbsListView view, int scrollState )
    {
    }

}
