package com.jaldetec.happydiary_free;

final class FullDiarySwitchListener implements com.jaldetec.happydiary_free.paper.media.PlaybackListener
{
    final FullDiary diary;

    FullDiarySwitchListener(FullDiary diary)
    {
        this.diary = diary;
    }

    /// PlaybackListener ///

    @Override
    public final void onSeekTouch(boolean touching)
    {
        // Page swipes are off while a video's seek bar is touched and back on when it is let go.
        diary.setSwipeEnabled(!touching);
    }
}
