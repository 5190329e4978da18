/*
 * Sets up the launcher activity. initialize gives the layout and page view ids, the record key
 * "IQTS", the startup flag, and the form and contact labels from string resources, and it makes
 * the game.
 */
package pl.calmetix.iqtest;

/**
 * The launcher activity: the game's layout, its record key and its AppBase.
 */
public final class MainActivity extends QuizActivity {
    @Override
    public void initialize() {
        this.layoutId = R.layout.main;
        this.pageViewId = R.id.page;
        this.prefsKey = "IQTS";
        this.startupEnabled = true;
        this.okLabel = getString(R.string.ok);
        this.cancelLabel = getString(R.string.cancel);
        this.addContactLabel = getString(R.string.add_contact);
        this.chooseTitle = getString(R.string.choose_number);
        this.noContactTitle = getString(R.string.no_number_title);
        this.noContactMessage = getString(R.string.no_number_message);
        this.game = new IqTestGame(this);
    }
}
