/*
 * Shows every stored image in a full-screen FlingGallery over the cursor from queryAllImages,
 * starting at the row whose path matches the "first image path" extra. Bitmaps are decoded to
 * screen width only when loadBitmap asks for a position, and are then kept in bitmapCache.
 * ImageBrowseAdapter, ImageBrowseItemClickListener and ImageRecycleListener all receive this
 * activity. onDestroy recycles the cached bitmaps, removes database rows for images that no longer
 * exist, and closes the cursor. Back returns the title of the starting image to the caller.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;

import com.jaldetec.happydiary_free.paper.PaperUtils;

import java.util.ArrayList;

/**
 * Shows the stored images in a full-screen gallery, starting at the image passed in.
 */
public class ImageBrowse extends Activity {

    FlingGallery gallery = null;
    private ImageBrowseAdapter imageAdapter = null;
    private String firstImagePath = null;

    Context context = null;
    Cursor imageCursor = null;

    private String diaryTitle = null;

    /**
     * Holds ImageCacheEntry objects, each pairing a gallery position with a decoded bitmap; it is
     * searched in a straight loop.
     */
    ArrayList bitmapCache = null;
    
    private int screenWidth = 0;

    /**
     * Receives media-shared broadcasts.
     */
    private BroadcastReceiver mediaReceiver = new DiaryMediaReceiver(this);
    
    /**
     * Stored paths that do not contain the current diary directory are given it as a prefix before
     * comparing, so relative and full paths both match. The method returns the matching row's
     * position, or 0 when the path is null, empty or not found. The cursor must have at least one
     * row, because the loop reads before it checks.
     */
    private static int findImagePosition(String firstImagePath, Cursor imageCursor) {
        int index = 0;

        String path = null;
        boolean foundFirstImage = false;
        if (firstImagePath != null && !firstImagePath.equals("")) {
            imageCursor.moveToFirst();
            do {
                path = imageCursor.getString(imageCursor.getColumnIndex("ImagePath"));
                if (path != null) {
                    if (!path.contains(DiaryUtils.currentDiaryDir)) {
                        path = DiaryUtils.currentDiaryDir + path;
                    }
                    foundFirstImage = path.equals(firstImagePath);
                }

            } while (!foundFirstImage && imageCursor.moveToNext());
            if (foundFirstImage) {
                index = imageCursor.getPosition();
            }
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // diaryTitle is set once in onCreate, so this is the title of the image the gallery opened
        // on, not the one now showing; FullDiary loads the diary named by this extra for request
        // 50.
        if (diaryTitle != null) {
            intent.putExtra("title", diaryTitle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the decode width in loadBitmap, so images fill the width of the screen.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        if (bitmapCache == null) {
            bitmapCache = new ArrayList();
        }
        
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            firstImagePath = bundle.getString("first image path");
        }

        if (imageCursor != null) {
            imageCursor.close();
        }
        imageCursor = DiaryUtils.getDiaryDatabase(this).queryAllImages();

        // When no row matches, the cursor ends past the last row, and moveToPosition(0) below puts
        // it back on the first row before the title is read.
        int index = findImagePosition(firstImagePath, imageCursor);

        imageCursor.moveToPosition(index);
        diaryTitle = imageCursor.getString(imageCursor.getColumnIndex("Title"));
        imageAdapter = new ImageBrowseAdapter(this, this, imageCursor, new String[] {}, new int[] {});
        
        
        gallery = new FlingGallery(this, this);
        Gallery.LayoutParams params = new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT);
        gallery.setLayoutParams(params);

        setContentView(gallery);

        gallery.setAdapter(imageAdapter);

        // Opens the gallery on the matched image rather than on the first one.
        gallery.setSelection(index);

        gallery.setSpacing(10);
        ImageBrowseItemClickListener imageClickListener = new ImageBrowseItemClickListener(this);
        gallery.setOnItemClickListener(imageClickListener);
        
        gallery.setOnItemSelectedListener(new ImageRecycleListener(this));
        

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, intentFilter);
        
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached bitmaps are recycled here, so none of them may be drawn after this point.
        for (int j = 0; j < bitmapCache.size(); j++) {
            ImageCacheEntry cacheE = (ImageCacheEntry) bitmapCache.get(j);
            if (cacheE.bitmap != null) {
                cacheE.bitmap.recycle();
                cacheE.bitmap = null;
            }
        }
        unregisterReceiver(mediaReceiver);
        // Removes database rows for images that no longer exist, before the cursor is closed.
        DiaryUtils.getDiaryDatabase(this).deleteMissingImages();
        if (imageCursor != null) {
            imageCursor.close();
            imageCursor = null;
        }
        
    }
    
    /**
     * Returns the cached bitmap for position, or decodes path to screen width and caches it. A
     * failed decode is cached as null too, so later calls for that position return null without
     * trying again.
     */
    public final Bitmap loadBitmap(int position, String path) {
        ImageCacheEntry cacheE = null;
        int i = 0;
        boolean found = false;
        for (i = 0; i < bitmapCache.size(); i++) {
            cacheE = (ImageCacheEntry) bitmapCache.get(i);
            if (cacheE.position == position) {
                found = true;
                break;
            }
        }
        if (found) {
           return cacheE.bitmap;
        } else  {
            ImageCacheEntry cache = new ImageCacheEntry(this);
            Bitmap bitmap = PaperUtils.decodeBitmap(path, screenWidth, 0);
            cache.bitmap = bitmap;
            cache.position = position;
            bitmapCache.add(cache);
            return cache.bitmap;
        }
    }
}
