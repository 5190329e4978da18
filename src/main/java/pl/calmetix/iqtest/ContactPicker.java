/*
 * The default handler that ContactField.handleContactResult calls back into. A picked number is
 * cleaned and committed, cancelling opens the plain number dialog, and the add-contact button
 * restarts picking with pickContact(2). FieldContactPicker replaces each of these steps.
 */
package pl.calmetix.iqtest;

public class ContactPicker {
    private ContactField owner;

    public ContactPicker(ContactField owner) {
        this.owner = owner;
    }

    public ChoiceDialog createChoiceDialog(ContactField owner, String[] numbers) {
        return new ChoiceDialog(owner, numbers);
    }

    /**
     * Called on RESULT_CANCELED.
     */
    public void openTextInput() {
        this.owner.showNumberDialog();
    }

    /**
     * Called when the contact has exactly one number.
     */
    public void applyValue(String value) {
        // strip dashes and the country prefix
        this.owner.pickedNumber = value.replace("-", "").replace("+48", "");
        this.owner.commit();
    }

    public void showError(QuizActivity qa) {
        qa.pickContact(2);
    }
}
