/*
 * Dialog click handler that renames the recording file instead of deleting it, then reports the
 * recording as done to the fragment's listener.
 */
package app.lessons.details;

import android.content.DialogInterface;

public final class KeepRecordingListener implements DialogInterface.OnClickListener {
    public final RecordVideoFragment fragment;

    public KeepRecordingListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.renameRecordingFile();
        fragment.listener.onRecordingDone();
    }
}
