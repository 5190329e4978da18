/*
 * Cancel button of NumberEntryDialog. It clears pickedNumber and reports option 3. The dialog adds
 * this button only when findOption(3) is not null.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class NumberEntryCancelListener implements DialogInterface.OnClickListener {
    private NumberEntryDialog parent;
    NumberEntryCancelListener(NumberEntryDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.owner.pickedNumber = "";
        this.parent.owner.controller.handleResult(this.parent.owner.findOption(3), this.parent.owner);
    }
}
