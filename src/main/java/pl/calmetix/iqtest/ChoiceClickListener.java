package pl.calmetix.iqtest;

import android.content.DialogInterface;

/**
 * Passes the tapped row's position, which AlertDialog gives as whichButton for item lists, to
 * selectItem as the chosen index.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private ChoiceDialog parent;
    ChoiceClickListener(ChoiceDialog dialog) {
        this.parent = dialog;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.parent.selectItem(whichButton);
    }
}
