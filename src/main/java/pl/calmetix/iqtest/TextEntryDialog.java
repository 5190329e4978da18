/*
 * Shows a single-line text box prefilled with the field's text and capped at maxLength. Its
 * keyboard type comes from the bit flags in the field's inputType. When no flag matches, the
 * EditText's default input type stays in place. For example, 65536 alone gives a password text
 * box, and 2 gives an integer keypad. Back cannot dismiss the box. OK commits, and a Cancel button
 * is added only when the field has option 3.
 */
package pl.calmetix.iqtest;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

final class TextEntryDialog implements Runnable {
    final ContactField owner;
    private QuizActivity activity;
    TextEntryDialog(ContactField parent, QuizActivity qa) {
        this.owner = parent;this.activity = qa;}
    @Override
    public final void run() {
        EditText input = new EditText(this.activity);
        input.setText(this.owner.text);
        // Each setInputType call replaces the previous one, so the last matching mask wins. For
        // example, inputType 1 matches both the 3 mask and the 5 mask and ends up as a decimal
        // number.
        if ((this.owner.inputType & 65536) != 0) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if ((this.owner.inputType & 3) != 0) {
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if ((this.owner.inputType & 2) != 0) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if ((this.owner.inputType & 5) != 0) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Set after the input type, so the type changes above cannot undo the single-line setting.
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.owner.maxLength)});
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setCancelable(false).setTitle(this.owner.title).setView(input).setPositiveButton(this.activity.okLabel, new TextEntryConfirmListener(this, input));
        if (this.owner.findOption(3) != null) {
            builder.setNegativeButton(this.activity.cancelLabel, new TextEntryCancelListener(this));
        }
        builder.show();
    }
}
