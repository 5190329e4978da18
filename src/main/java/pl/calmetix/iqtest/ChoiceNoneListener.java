/*
 * The choice list's negative button. Like Back, it passes -1, so the contact pick starts again.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class ChoiceNoneListener implements DialogInterface.OnClickListener {
    private ChoiceDialog parent;
    ChoiceNoneListener(ChoiceDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.selectItem(-1);
    }
}
