/*
 * Callbacks for a download's start, its finished file, and failure.
 */
package com.google.psoffers;

public interface DownloadListener {
    void onStart();

    void onFinish(String filename);

    void onFailed(String filename);
}
