/*
 * Abstract screen fragment that gives the toolbar callbacks empty default handlers, so subclasses
 * override only the buttons they use. It calls initScreen whenever a view is created.
 */
package app.permission.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.permission.callback.ToolbarClickListener;

public abstract class ScreenFragment extends PermissionFragment implements ToolbarClickListener {

    @Override
    public void onOkClick() {
    }

    @Override
    public void onCloseClick() {
    }

    @Override
    public void onTrashClick() {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs again for each new view, for example when the fragment returns from the back stack.
        this.initScreen();
    }

    public abstract void initScreen();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.onViewDestroyed();
    }

    @Override
    public void onViewDestroyed() {
    }
}
