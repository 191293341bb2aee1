// Replacement for the download library's entry point: a singleton holding the application context it is
// given (the project starts no downloads through it).
package com.download.library;

import android.content.Context;

public class DownloadImpl {
    private static DownloadImpl instance;
    private Context context;

    public static synchronized DownloadImpl getInstance() {
        if (instance == null) {
            instance = new DownloadImpl();
        }
        return instance;
    }

    public DownloadImpl with(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }
}
