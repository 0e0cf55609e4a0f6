/*
 * Runnable that, whenever run, resumes the content of the given FullDiary's paper switcher.
 */
package com.jaldetec.happydiary_free;

final class FullDiaryRefreshTask implements Runnable
{
    final FullDiary diary;

    FullDiaryRefreshTask(FullDiary diary)
    {
        this.diary = diary;
    }

    /// java.lang.Runnable ///

    @Override
    public final void run()
    {
        diary.paperSwitcher.resumeContent();
    }
}
