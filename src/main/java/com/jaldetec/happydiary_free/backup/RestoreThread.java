/*
 * Runs RestoreHelper.restoreBackup for one file off the UI thread, reporting through the data
 * activity's handler.
 */
package com.jaldetec.happydiary_free.backup;

final class RestoreThread extends Thread {
    private final String fileName;
    final RestoreClickListener listener;

    RestoreThread(RestoreClickListener restoreclicklistener, String filePath) {
        listener = restoreclicklistener;
        fileName = filePath;
    }

    @Override
    public final void run() {
        RestoreHelper.restoreBackup(listener.activity, fileName, listener.activity.handler);
    }
}
