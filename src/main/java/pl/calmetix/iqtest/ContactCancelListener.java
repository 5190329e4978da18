/*
 * Negative button of the no-numbers alert. It reports option 3 and leaves pickedNumber as
 * handleContactResult left it, which is empty.
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

final class ContactCancelListener implements DialogInterface.OnClickListener {
    private ContactField owner;
    ContactCancelListener(ContactField contactField) {
        this.owner = contactField;}
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.owner.controller.handleResult(this.owner.findOption(3), this.owner);
    }
}
