/*
 * OK button of TextEntryDialog. It stores the typed text exactly as entered in pickedNumber and
 * commits. The commit copies the text into the field and reports option 4.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextEntryConfirmListener implements DialogInterface.OnClickListener {
    private EditText input;
    private TextEntryDialog parent;
    TextEntryConfirmListener(TextEntryDialog dialog, EditText editText) {
        this.parent = dialog;
        this.input = editText;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.owner.pickedNumber = this.input.getText().toString();
        this.parent.owner.commit();
    }
}
