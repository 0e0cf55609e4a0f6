/*
 * Runnable that, whenever run, resumes the content of the given CalendarDiary's paper switcher.
 */
package com.jaldetec.happydiary_free;

final class CalendarRefreshTask implements Runnable
{
    final CalendarDiary diary;

    CalendarRefreshTask(CalendarDiary diary)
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
