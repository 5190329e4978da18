/*
 * Cancel button of TextEntryDialog. It clears pickedNumber and reports option 3, and it exists
 * only when findOption(3) is not null.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class TextEntryCancelListener implements DialogInterface.OnClickListener {
    private TextEntryDialog parent;
    TextEntryCancelListener(TextEntryDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.owner.pickedNumber = "";
        this.parent.owner.controller.handleResult(this.parent.owner.findOption(3), this.parent.owner);
    }
}
