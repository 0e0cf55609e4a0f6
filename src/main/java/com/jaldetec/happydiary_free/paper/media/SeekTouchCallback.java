/*
 * Reports whether the user is touching a seek bar: true on press, false on release.
 */
package com.jaldetec.happydiary_free.paper.media;

/**
 * 拖动条触摸回调
 */
public interface SeekTouchCallback {  
    public void onSeekTouch(boolean touching);           
}
