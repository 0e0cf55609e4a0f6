package com.jaldetec.happydiary_free;

final class FullDiarySwitchListener implements com.jaldetec.happydiary_free.paper.Paper.PlaybackListener
{
    final FullDiary diary;

    FullDiarySwitchListener(FullDiary diary)
    {
        this.diary = diary;
    }

    /// Paper.PlaybackListener ///

    @Override
    public final void onPlayingChanged(boolean playing)
    {
        // Controls are hidden during playback and shown again when playback stops.
        diary.showControls(!playing);
    }
}
