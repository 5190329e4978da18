package pl.calmetix.iqtest;

import android.content.DialogInterface;
import android.widget.EditText;

final class ButtonEntryConfirmListener implements DialogInterface.OnClickListener {
    private EditText input;
    private ButtonEntryDialog parent;
    ButtonEntryConfirmListener(ButtonEntryDialog dialog, EditText editText) {
        this.parent = dialog;
        this.input = editText;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.owner.pickedNumber = this.input.getText().toString();
        // Reports okOption with the raw typed text. Unlike the other confirm listeners, it
        // does not call commit.
        this.parent.owner.controller.handleResult(this.parent.okOption, this.parent.owner);
    }
}
