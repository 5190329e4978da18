package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class ContactSelectListener implements DialogInterface.OnClickListener {
    private QuizActivity activity;
    private ContactPicker handler;
    ContactSelectListener(ContactPicker contactPicker, QuizActivity qa) {
        this.handler = contactPicker;this.activity = qa;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Lets the picker reopen the contact chooser with its own request code.
        this.handler.showError(this.activity);
    }
}
