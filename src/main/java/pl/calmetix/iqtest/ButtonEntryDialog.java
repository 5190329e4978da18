package pl.calmetix.iqtest;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A number box with an extra button below it. OK reports secondOption, Cancel reports thirdOption,
 * and the extra button reports buttonOption.
 */
final class ButtonEntryDialog implements Runnable {
    final Event buttonOption;
    final ContactField owner;
    final Event secondOption;
    final Event thirdOption;
    private QuizActivity activity;
    ButtonEntryDialog(ContactField parent, QuizActivity qa, Event evtEntry, Event evtOne, Event evtTwo) {
        this.owner = parent;this.activity = qa; this.buttonOption = evtEntry;this.secondOption = evtOne;this.thirdOption = evtTwo;}
    @Override
    public final void run() {
        ScrollView scroll = new ScrollView(this.activity);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Orientation 1 is vertical, and gravity 1
        // centres horizontally.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
        scroll.setLayoutParams(lp);
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(1);
        lp = new ViewGroup.LayoutParams(-1, -1);
        layout.setLayoutParams(lp);
        layout.setHorizontalGravity(1);
        scroll.addView(layout);
        EditText input = new EditText(this.activity);
        input.setText(this.owner.text);
        input.setInputType(3);
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.owner.maxLength)});
        layout.addView(input);
        Button button = new Button(this.activity);
        button.setText(this.buttonOption.caption);
        lp = new ViewGroup.LayoutParams(-2, -1);
        button.setLayoutParams(lp);
        button.setGravity(17);
        layout.addView(button);
        // The dialog is created rather than shown here, because the extra button's listener needs
        // the dialog object in order to dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setCancelable(false).setTitle(this.owner.title).setView(scroll).setPositiveButton(this.activity.okLabel, new ButtonEntryConfirmListener(this, input)).setNegativeButton(this.activity.cancelLabel, new ButtonEntryCancelListener(this)).create();
        button.setOnClickListener(new ButtonEntryClickListener(this, dialog, input));
        dialog.show();
    }
}
