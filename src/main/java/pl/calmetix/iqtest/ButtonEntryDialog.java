/*
 * Builds and shows ButtonEntryDialog's layout when run is posted to the UI thread. The number box
 * starts with the field's current text. Its three listeners each write pickedNumber before handing
 * one of the three stored events to the field's controller, so the controller sees the value that
 * goes with the choice.
 */
package pl.calmetix.iqtest;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A number box with an extra button below it. OK reports okOption, Cancel reports cancelOption,
 * and the extra button reports buttonOption.
 */
final class ButtonEntryDialog implements Runnable {
    final Event buttonOption;
    final ContactField owner;
    final Event okOption;
    final Event cancelOption;
    private QuizActivity activity;
    ButtonEntryDialog(ContactField parent, QuizActivity qa, Event buttonOption, Event okOption, Event cancelOption) {
        this.owner = parent;this.activity = qa; this.buttonOption = buttonOption;this.okOption = okOption;this.cancelOption = cancelOption;}
    @Override
    public final void run() {
        // The scroll view wraps the vertical layout so the box and the button can still be reached
        // when the dialog is shorter than its content.
        ScrollView scroll = new ScrollView(this.activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scroll.setLayoutParams(lp);
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        scroll.addView(layout);
        EditText input = new EditText(this.activity);
        input.setText(this.owner.text);
        // A phone keypad is requested and the text is cut at the field's maxLength. For example,
        // with maxLength 9 a tenth typed digit is rejected.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.owner.maxLength)});
        layout.addView(input);
        Button button = new Button(this.activity);
        button.setText(this.buttonOption.caption);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        layout.addView(button);
        // Back cannot dismiss the dialog, so it ends only through OK, Cancel or the extra button,
        // and each of these reports an event.
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setCancelable(false).setTitle(this.owner.title).setView(scroll).setPositiveButton(this.activity.okLabel, new ButtonEntryConfirmListener(this, input)).setNegativeButton(this.activity.cancelLabel, new ButtonEntryCancelListener(this)).create();
        // The extra button's listener is attached only after create, because that listener needs
        // the AlertDialog instance to dismiss it.
        button.setOnClickListener(new ButtonEntryClickListener(this, dialog, input));
        dialog.show();
    }
}
