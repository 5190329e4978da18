/*
 * Holds the numbers shown in a contact's choice list, together with the three listeners that list
 * uses, and each of them ends in selectItem. An index of 0 or more stores that number, with dashes
 * and the prefix removed, and commits it. An index of -1 restarts picking with pickContact(2).
 */
package pl.calmetix.iqtest;

import android.content.DialogInterface;

class ChoiceDialog {
    protected final ContactField owner;
    protected final String[] items;
    public DialogInterface.OnClickListener itemClickListener = new ChoiceClickListener(this);
    public DialogInterface.OnClickListener negativeListener = new ChoiceNoneListener(this);
    public DialogInterface.OnCancelListener cancelListener = new ChoiceCancelListener(this);

    public ChoiceDialog(ContactField contactField, String[] numbers) {
        this.owner = contactField;
        this.items = numbers;
    }

    public void selectItem(int selectedIndex) {
        if (selectedIndex >= 0) {
            // For example, "12-34" becomes "1234" before commit copies it into text.
            this.owner.pickedNumber = this.items[selectedIndex].replace("-", "").replace("+48", "");
            this.owner.commit();
            return;
        }
        QuizActivity.instance.pickContact(2);
    }
}
