/*
 * A ContactPicker for the button dialog flow. A picked number goes into text, not pickedNumber,
 * and the button dialog reopens prefilled with it. Cancelling returns to that dialog, and retries
 * use pickContact(3). Nothing is committed here.
 */
package pl.calmetix.iqtest;

public final class FieldContactPicker extends ContactPicker {
    private ContactField owner;

    public FieldContactPicker(ContactField owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public final ChoiceDialog createChoiceDialog(ContactField owner, String[] numbers) {
        return new FieldChoiceDialog(this.owner, owner, numbers);
    }

    @Override
    public final void openTextInput() {
        this.owner.showButtonDialog();
    }

    @Override
    public final void applyValue(String value) {
        this.owner.text = value.replace("-", "").replace("+48", "");
        this.owner.showButtonDialog();
    }

    @Override
    public final void showError(QuizActivity qa) {
        qa.pickContact(3);
    }
}
