/*
 * Declares a dialog builder that takes text as resource IDs and button actions as Kotlin functions
 * of the dialog, with D bounding the dialog type. Its methods only set properties and return
 * nothing.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@SuppressLint("SupportAnnotationUsage")
public interface DialogBuilderApi<D extends DialogInterface> {

    void setCancelable(boolean cancelable);

    /**
     * The function gets the clicked dialog but not the button index.
     */
    void setPositiveButton(int textResId, Function1<? super DialogInterface, Unit> onClicked);

    void setTitleResource(int titleResId);

    void setNegativeButton(int textResId, Function1<? super DialogInterface, Unit> onClicked);

    void setMessage(int textResId);

    void setTitle(CharSequence title);
}
