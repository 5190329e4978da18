/*
 * A phone-number field that gets its value either by typing or from the contacts picker.
 * handleContactResult reads the picked contact's phone rows, and the ContactPicker it is given
 * decides what happens next: commit directly, offer a choice list, or reopen text entry.
 * pickedNumber is the staging value that the dialogs and listeners write, and commit copies it
 * into text before reporting option 4 to the controller. The dialogs are posted with
 * runOnUiThread, so they can be requested from any thread.
 */
package pl.calmetix.iqtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;

public final class ContactField extends BaseField {
    /**
     * Bit flags read by TextEntryDialog to pick the keyboard type.
     */
    public int inputType;
    /**
     * Length cap that each entry dialog applies to its text box.
     */
    public int maxLength;
    /**
     * Value being chosen. It is cleared at the start of each contact result and copied into text
     * only by commit.
     */
    public String pickedNumber;
    /**
     * Committed value. The entry dialogs also use it to prefill their text box.
     */
    public String text;
    public String title;

    public ContactField(String title, String text, int maxLength, int inputType) {
        this.title = title;
        this.text = text;
        this.maxLength = maxLength;
        this.inputType = inputType;
    }

    /**
     * Takes pickedNumber as the field's text and reports the OK option (type 4) to the controller.
     */
    public final void commit() {
        this.text = this.pickedNumber;
        this.controller.handleResult(findOption(4), this);
    }

    /**
     * Posts a plain number dialog. OK there commits, and Cancel reports option 3.
     */
    public final void showNumberDialog() {
        QuizActivity qa = QuizActivity.instance;
        qa.runOnUiThread(new NumberEntryDialog(this, qa));
    }

    /**
     * Option 0 becomes the extra button, option 1 the OK event and option 3 the Cancel event.
     */
    public final void showButtonDialog() {
        QuizActivity qa = QuizActivity.instance;
        qa.runOnUiThread(new ButtonEntryDialog(this, qa, getOption(0), getOption(1), findOption(3)));
    }

    /**
     * A cancelled pick reopens manual entry. Any code but RESULT_CANCELED and RESULT_OK does
     * nothing.
     */
    public final void handleContactResult(int resultCode, Intent data, ContactPicker handler) {
        Cursor c;
        Cursor phoneCursor = null;
        QuizActivity ma = QuizActivity.instance;
        // Cleared first, so any path that does not pick a number leaves it empty.
        this.pickedNumber = "";
        if (resultCode == Activity.RESULT_CANCELED) {
            // The user backed out of the picker, so the handler's manual entry is shown instead.
            handler.openTextInput();
        } else if (resultCode == Activity.RESULT_OK) {
            c = ma.managedQuery(data.getData(), null, null, null, null);
            // An empty contact cursor, or a missing column that makes getColumnIndexOrThrow throw
            // IllegalArgumentException, falls through to reporting option 3 below.
            if (c.moveToFirst()) {
                try {
                    String id = c.getString(c.getColumnIndex("_id"));
                    // The contact's id selects its rows in the phones table.
                    phoneCursor = ma.getContentResolver().query(Contacts.Phones.CONTENT_URI, null, "person = ?", new String[]{id}, null);
                    switch (phoneCursor.getCount()) {
                        case 0:
                            // No numbers stored: an alert offers to pick again
                            // (ContactSelectListener) or to cancel with option 3
                            // (ContactCancelListener).
                            new AlertDialog.Builder(ma).setCancelable(false).setTitle(ma.noContactTitle).setMessage(ma.noContactMessage).setPositiveButton(ma.addContactLabel, new ContactSelectListener(handler, ma)).setNegativeButton(ma.cancelLabel, new ContactCancelListener(this)).show();
                            return;
                        case 1:
                            phoneCursor.moveToFirst();
                            // Exactly one number is handed to the handler, which cleans it.
                            handler.applyValue(phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("number")));
                            return;
                        default:
                            int i;
                            int mobileNumber = -1;
                            String[] numbers = new String[phoneCursor.getCount()];
                            // A fresh cursor sits before the first row, so moveToNext reads every
                            // row and i matches the row position.
                            for (i = 0; phoneCursor.moveToNext(); i++) {
                                numbers[phoneCursor.getPosition()] = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("number"));
                                // Only the first mobile row found is remembered.
                                if (mobileNumber < 0 && Integer.parseInt(phoneCursor.getString(phoneCursor.getColumnIndexOrThrow("type"))) == Contacts.Phones.TYPE_MOBILE) {
                                    mobileNumber = i;
                                }
                            }
                            // put the first mobile number at the top of the list
                            if (mobileNumber > 0) {
                                String temp = numbers[mobileNumber];
                                numbers[mobileNumber] = numbers[0];
                                numbers[0] = temp;
                            }
                            // The handler supplies the list dialog, so a FieldContactPicker gets a
                            // FieldChoiceDialog. For example, with numbers [home, work, mobile],
                            // mobileNumber is 2, and the list shows [mobile, work, home].
                            ChoiceDialog listener = handler.createChoiceDialog(this, numbers);
                            new AlertDialog.Builder(ma).setTitle(ma.chooseTitle).setItems(numbers, listener.itemClickListener).setNegativeButton(ma.cancelLabel, listener.negativeListener).setOnCancelListener(listener.cancelListener).show();
                            return;
                    }
                } catch (IllegalArgumentException e) {
                } finally {
                    // Runs on the early returns too. The numbers array is already filled, so the
                    // dialogs no longer need the cursor.
                    if (phoneCursor != null) phoneCursor.close();
                }
            }
            // Reached only when no dialog or value was produced.
            this.controller.handleResult(findOption(3), this);
        }
    }
}
