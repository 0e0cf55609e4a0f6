package com.jaldetec.happydiary_free;

final class FullDiaryToggleListener implements com.jaldetec.happydiary_free.paper.Paper.SeekTouchCallback
{
    final FullDiary diary;

    FullDiaryToggleListener(FullDiary diary)
    {
        this.diary = diary;
    }

    /// Paper.SeekTouchCallback ///

    @Override
    public final void onSeekTouch(boolean seekTouch)
    {
        // Controls are hidden while seekTouch is true and shown again when it is false.
        diary.showControls(!seekTouch);
    }
}
