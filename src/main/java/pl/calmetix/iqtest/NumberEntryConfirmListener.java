/*
 * OK button of NumberEntryDialog. It stores the typed text unchanged, with no dash or prefix
 * removal. It then commits, which copies the text into the field's text and reports option 4.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;
import android.widget.EditText;

final class NumberEntryConfirmListener implements DialogInterface.OnClickListener {
    private EditText input;
    private NumberEntryDialog parent;
    NumberEntryConfirmListener(NumberEntryDialog dialog, EditText editText) {
        this.parent = dialog;
        this.input = editText;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.owner.pickedNumber = this.input.getText().toString();
        this.parent.owner.commit();
    }
}
