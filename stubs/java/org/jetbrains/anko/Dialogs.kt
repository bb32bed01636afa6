/*
 * Stand-in for Anko's alert builder (org.jetbrains.anko:anko-commons, not served here): only the
 * members the app calls, set on the app's own dialog builder (app.dialog2.AlertDialogBuilder).
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.dialog2.AlertDialogBuilder

class AlertBuilder(ctx: Context) {
    val dialog = AlertDialogBuilder(ctx)

    var title: CharSequence
        @Deprecated("no getter", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
        set(value) = dialog.setTitle(value)

    var isCancelable: Boolean
        @Deprecated("no getter", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
        set(value) = dialog.setCancelable(value)

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        dialog.setPositiveButton(buttonTextResource, onClicked)

    fun show(): AlertDialog = dialog.builder.show()
}

fun Context.alert(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
