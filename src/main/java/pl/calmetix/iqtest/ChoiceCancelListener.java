/*
 * Treats dismissing the choice list, for example with Back, as choosing nothing, by passing -1 to
 * selectItem.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class ChoiceCancelListener implements DialogInterface.OnCancelListener {
    private ChoiceDialog parent;
    ChoiceCancelListener(ChoiceDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.parent.selectItem(-1);
    }
}
