package com.sylevex.musike.UIElementHelper;

import com.afollestad.materialdialogs.MaterialDialog;

class MyDialog extends MaterialDialog {

    /**
     * Creates a new Dialog instance.
     *
     * @param builder The MaterialDialog.Builder to extract parameters from.
     */
    MyDialog(MaterialDialog.Builder builder) {
        super(builder);
    }

    @Override
    public void show() {
        // Calls getWindow before showing the dialog; the returned window is not used.
        getWindow();

        super.show();
    }
}
