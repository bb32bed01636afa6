/*
 * Each run advances the view model's position by step, as long as position is at most limit.
 */
package app.player;

import androidx.lifecycle.MutableLiveData;

public final class ProgressTicker implements Runnable {

    public final PlayerViewModel viewModel;

    public ProgressTicker(PlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        Integer value = viewModel.position.getValue();
        // Position must already hold a value here. The check uses <=, so with limit 100 and step
        // 1, a position of 100 still moves to 101 before stopping.
        if (value.intValue() <= viewModel.limit) {
            MutableLiveData<Integer> position = viewModel.position;
            Integer current = position.getValue();
            position.setValue(Integer.valueOf(current.intValue() + viewModel.step));
        }
    }
}
