/*
 * When posted to the UI thread, shows a single-line phone-number box prefilled with the field's
 * text and capped at maxLength. Back cannot dismiss it. OK commits the typed text.
 */
package pl.calmetix.iqtest;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

final class NumberEntryDialog implements Runnable {
    final ContactField owner;
    private QuizActivity activity;
    NumberEntryDialog(ContactField parent, QuizActivity qa) {
        this.owner = parent;this.activity = qa;}
    @Override
    public final void run() {
        EditText input = new EditText(this.activity);
        input.setText(this.owner.text);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.owner.maxLength)});
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setCancelable(false).setTitle(this.owner.title).setView(input).setPositiveButton(this.activity.okLabel, new NumberEntryConfirmListener(this, input));
        // With no option 3 there is no Cancel button, so OK is the only way out.
        if (this.owner.findOption(3) != null) {
            builder.setNegativeButton(this.activity.cancelLabel, new NumberEntryCancelListener(this));
        }
        builder.show();
    }
}
