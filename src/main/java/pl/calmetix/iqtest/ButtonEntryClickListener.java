/*
 * Handles the extra button under ButtonEntryDialog's number box. It dismisses the dialog itself,
 * because a plain view button does not close an AlertDialog. It then stores the typed text
 * unchanged in pickedNumber and reports buttonOption.
 */
package pl.calmetix.iqtest;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class ButtonEntryClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private EditText input;
    private ButtonEntryDialog parent;
    ButtonEntryClickListener(ButtonEntryDialog dialog, AlertDialog alertDialog, EditText editText) {
        this.parent = dialog;
        this.dialog = alertDialog;
        this.input = editText;}
    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.parent.owner.pickedNumber = this.input.getText().toString();
        this.parent.owner.controller.handleResult(this.parent.buttonOption, this.parent.owner);
    }
}
