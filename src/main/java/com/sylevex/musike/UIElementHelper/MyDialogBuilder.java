/*
 * Builder whose build step returns a MyDialog instead of a plain MaterialDialog, while callers
 * configure it like the library's own builder.
 */
package com.sylevex.musike.UIElementHelper;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MyDialogBuilder extends MaterialDialog.Builder {

    public MyDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public MaterialDialog build() {
        return new MyDialog(this);
    }
}
