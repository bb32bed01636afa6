/*
 * Holds the guide's shared state: currentPage, set to the first page (0) on creation, and
 * timeoutFired, which pageTimeout sets to true whenever it runs. The handler is bound to the main
 * looper, and helpCount matches the four titles GuideFragment indexes.
 */
package app.guide;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class GuideViewModel extends ViewModel {
    public final MutableLiveData<Integer> currentPage;
    public final MutableLiveData<Boolean> timeoutFired;
    public final int helpCount = 4;

    public final Handler handler;
    public final Runnable pageTimeout;

    public GuideViewModel() {
        currentPage = new MutableLiveData<>();
        timeoutFired = new MutableLiveData<>();

        handler = new Handler(Looper.getMainLooper());
        pageTimeout = new Runnable() {
            @Override
            public final void run() {
                timeoutFired.postValue(Boolean.TRUE);
            }
        };

        currentPage.setValue(0);
    }
}
