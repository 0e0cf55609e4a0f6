package com.jaldetec.happydiary_free;

final class FullDiaryToggleListener implements com.jaldetec.happydiary_free.paper.media.SeekTouchCallback
{
    final FullDiary diary;

    FullDiaryToggleListener(FullDiary diary)
    {
        this.diary = diary;
    }

    /// SeekTouchCallback ///

    @Override
    public final void onSeekTouch(boolean seekTouch)
    {
        // Page swipes are off while a seek bar is touched and back on when it is let go.
        diary.setSwipeEnabled(!seekTouch);
    }
}
