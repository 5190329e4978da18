package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class ButtonEntryCancelListener implements DialogInterface.OnClickListener {
    private ButtonEntryDialog parent;
    ButtonEntryCancelListener(ButtonEntryDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Clears the value, then reports cancelOption, the cancel event given at construction.
        this.parent.owner.pickedNumber = "";
        this.parent.owner.controller.handleResult(this.parent.cancelOption, this.parent.owner);
    }
}
