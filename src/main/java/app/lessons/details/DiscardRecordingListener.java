/*
 * Dialog click handler that deletes the recording file and then reports the recording as done to
 * the fragment's listener.
 */
package app.lessons.details;

import android.content.DialogInterface;

public final class DiscardRecordingListener implements DialogInterface.OnClickListener {
    public final RecordVideoFragment fragment;

    public DiscardRecordingListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.deleteRecordingFile();
        fragment.listener.onRecordingDone();
    }
}
