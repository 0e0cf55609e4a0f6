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
    public final void onSeekTouch(boolean playing)
    {
        // Page swipes are off during playback and back on when playback stops.
        diary.setSwipeEnabled(!playing);
    }
}
