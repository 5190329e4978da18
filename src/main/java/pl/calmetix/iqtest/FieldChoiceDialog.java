/*
 * A choice list that fills targetField's text instead of committing, then reopens ownerField's
 * button dialog so the value can be reviewed. Dismissing the list restarts picking with
 * pickContact(3).
 */
package pl.calmetix.iqtest;

final class FieldChoiceDialog extends ChoiceDialog {
    private ContactField ownerField;

    public FieldChoiceDialog(ContactField contactField, ContactField targetField, String[] numbers) {
        super(targetField, numbers);
        this.ownerField = contactField;
    }

    @Override
    public final void selectItem(int selectedIndex) {
        if (selectedIndex >= 0) {
            this.owner.text = this.items[selectedIndex].replace("-", "").replace("+48", "");
            this.ownerField.showButtonDialog();
            return;
        }
        QuizActivity.instance.pickContact(3);
    }
}
