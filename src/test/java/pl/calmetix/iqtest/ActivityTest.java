/*
 * Robolectric tests that drive the activity through the test base's controller and worker. field()
 * puts in a component that records every command it receives and shows a ContactField with
 * contacts, OK and cancel commands. The contact tests then open its dialogs or feed activity
 * results and check the field's text and the type of the last command. The other tests check pause
 * and resume against the sound players, WavPlayer's states, loop count and volume, the photo and
 * camera scaling, and the properties read from the assets.
 */
package pl.calmetix.iqtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/**
 * The activity's lifecycle, its form dialogs and pick results, the players and the properties.
 */
public class ActivityTest extends GameTestBase {
    /** Stands in for the current component and keeps the commands it is given. */
    private final Vector commands = new Vector();

    private ContactField field() {
        this.worker.current = new Component(this.worker.screen, 0, 0) {
            @Override
            public boolean render() {
                return false;
            }

            @Override
            public void onCommand(Event event) {
                ActivityTest.this.commands.addElement(event);
            }
        };
        ContactField field = new ContactField("Numer", "", 15, 3);
        // The field reports to the game's context, as showTextEntry sets up.
        field.controller = this.worker.screen;
        field.addOption(new Event("Kontakty", 8));
        field.addOption(new Event("OK", 4));
        field.addOption(new Event("Anuluj", 3));
        ScreenManager.instance.current = field;
        return field;
    }

    private AlertDialog dialog() {
        // Pending main-thread work runs first, so a dialog posted to it has been shown before the
        // latest one is taken.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // A button's handler may post more work, so the looper runs again.
        ShadowLooper.idleMainLooper();
    }

    private Event lastCommand() {
        return (Event) this.commands.lastElement();
    }

    @Test
    public void pauseResumeAndDestroyReachTheGame() throws Exception {
        // A press at 300,600 is expected to start a sound in the last registered player. Pausing
        // the activity should move it to 300 and pause the component, and resuming should restore
        // both.
        this.worker.screen.onPointer(0, 300, 600);
        WavPlayer pick = (WavPlayer) MediaControl.players.lastElement();
        assertEquals(400, pick.getState());
        this.controller.pause();
        assertEquals(300, pick.getState());
        assertTrue(this.worker.current.isPaused());
        this.controller.resume();
        assertEquals(400, pick.getState());
        assertFalse(this.worker.current.isPaused());
        // Volume keys are the system's.
        int selected = ((Screen) this.worker.current).selectedIndex;
        // onKeyDown returning false leaves volume keys to the system, and the selection must not
        // move.
        assertFalse(this.controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(selected, ((Screen) this.worker.current).selectedIndex);
        // A second activity in the process ends the first one's game.
        AppBase first = this.controller.get().game;
        // Creating a second MainActivity should mark the first game finished.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(first.isFinished);
    }

    @Test
    public void numberAndButtonDialogsReportTheirOutcomes() throws Exception {
        ContactField field = field();
        // Text typed into the number dialog and confirmed with OK should become field.text,
        // followed by command type 4.
        field.showNumberDialog();
        AlertDialog number = dialog();
        assertEquals("Anuluj", number.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ((EditText) shadowOf(number).getView()).setText("+48600-100-200");
        click(number, DialogInterface.BUTTON_POSITIVE);
        assertEquals("+48600-100-200", field.text);
        assertEquals(4, lastCommand().type);
        field.showButtonDialog();
        AlertDialog buttons = dialog();
        // The button dialog's view is a ScrollView around a LinearLayout. Its child 1 is the
        // "Kontakty" button, and clicking it hands on type 8. The positive and negative buttons
        // give 4 and 3, and cancelling leaves pickedNumber empty.
        LinearLayout layout = (LinearLayout) ((ScrollView) shadowOf(buttons).getView()).getChildAt(0);
        Button extra = (Button) layout.getChildAt(1);
        assertEquals("Kontakty", extra.getText().toString());
        extra.performClick();
        assertEquals(8, lastCommand().type);
        field.showButtonDialog();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, lastCommand().type);
        field.showButtonDialog();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, lastCommand().type);
        assertEquals("", field.pickedNumber);
    }

    /**
     * Stubs the content resolver so the picked contact URI resolves to id 7 and the phone query
     * returns the given number and type rows.
     */
    private void phones(Object[][] rows) {
        RoboCursor person = new RoboCursor();
        person.setColumnNames(java.util.Arrays.asList("_id"));
        person.setResults(new Object[][]{{"7"}});
        shadowOf(this.controller.get().getContentResolver()).setCursor(Uri.parse("content://contacts/people/7"), person);
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(java.util.Arrays.asList("number", "type"));
        phones.setResults(rows);
        shadowOf(this.controller.get().getContentResolver()).setCursor(Contacts.Phones.CONTENT_URI, phones);
    }

    private void picked(int requestCode) {
        // Feeds a successful contact pick for person 7 under the given request code, then lets any
        // resulting dialog appear.
        this.controller.get().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/7")));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void contactPicksApplyOneNumberOfferSeveralAndAskAgainForNone() throws Exception {
        ContactField field = field();
        phones(new Object[][]{{"+48600-100-200", "1"}});
        picked(2);
        // With one number, "+48600-100-200" is expected to become "600100200", without the "+48"
        // and the dashes, and command 4 follows.
        assertEquals("600100200", field.text);
        assertEquals(4, lastCommand().type);
        // Several: a chooser with the mobile number first.
        phones(new Object[][]{{"22-100", "1"}, {"600-200", "2"}});
        picked(2);
        AlertDialog chooser = dialog();
        assertEquals("600-200", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        assertEquals("600200", field.text);
        // None: pick another contact, or give up with the cancel outcome.
        phones(new Object[][]{});
        picked(2);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent again = shadowOf(this.controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, again.getAction());
        picked(3);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, lastCommand().type);
        // The request 3 picker puts one number into the text and reopens the button dialog.
        phones(new Object[][]{{"500-600", "2"}});
        picked(3);
        assertEquals("500600", field.text);
        assertTrue(dialog().isShowing());
        // A cancelled pick opens the number entry.
        this.controller.get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(dialog()).getView() instanceof EditText);
    }

    @Test
    public void photoAndCameraResultsAreScaledAndHandedOn() throws Exception {
        field();
        PhotoSlot photo = new PhotoSlot();
        photo.controller = this.worker.screen;
        photo.addOption(new Event("Anuluj", 3));
        // A 40x80 box keeps the picture's shape: Robolectric's gallery gives 100x100.
        photo.width = 40;
        photo.height = 80;
        ScreenManager.instance.current = photo;
        // The 100x100 gallery picture scaled by 0.4 to fit the 40-wide box gives 40x40, which
        // still fits within the height of 80.
        this.controller.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(40, photo.image.image.getWidth());
        assertEquals(40, photo.image.image.getHeight());
        // A cancelled gallery pick hands on the slot's only command, cancel, type 3.
        this.controller.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(3, lastCommand().type);
        // The camera: a landscape picture on the portrait screen is turned.
        ScreenManager.instance.current = this.worker.screen;
        // The camera gives a video control but no volume control, and play starts the image
        // capture activity.
        CameraCapture camera = (CameraCapture) CameraCapture.getInstance().createControl("VideoControl");
        assertNull(camera.createControl("VolumeControl"));
        camera.play();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(this.controller.get()).getNextStartedActivityForResult().intent.getAction());
        // A 600x300 landscape shot returned under request 4 is expected as 300x600.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        this.controller.get().onActivityResult(4, Activity.RESULT_OK, shot);
        assertEquals(300, camera.snapshot.image.getWidth());
        assertEquals(600, camera.snapshot.image.getHeight());
    }

    @Test
    public void wavPlayerPlaysStopsLoopsAndItsVolumeIsClamped() throws Exception {
        // A fresh player starts in state 300, stopped, and play moves it to 400.
        WavPlayer player = new WavPlayer(ResourceLoader.openResource("/srag0.wav"));
        assertEquals(300, player.getState());
        player.play();
        assertEquals(400, player.getState());
        player.stop();
        assertEquals(300, player.getState());
        // A loop count of 3 is accepted; 0 must throw IllegalArgumentException.
        player.setLoopCount(3);
        try {
            player.setLoopCount(0);
            throw new AssertionError("a loop count of 0 is refused");
        } catch (IllegalArgumentException expected) {
        }
        VolumeControl volume = (VolumeControl) player.createControl("VolumeControl");
        // setVolume returns the clamped level: 150 gives 100 and -5 gives 0.
        assertEquals(100, volume.setVolume(150));
        assertEquals(0, volume.setVolume(-5));
        assertNull(player.createControl("VideoControl"));
        player.release();
        // A stream that hands the file over in parts still gives all of its samples.
        byte[] file = ResourceLoader.openResource("/srag0.wav").readAllBytes();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The listener collects the bytes written to any AudioTrack while the wrapped stream
        // returns at most 100 bytes per read. All data after the 44-byte WAV header must still
        // arrive.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        new WavPlayer(new FilterInputStream(new ByteArrayInputStream(file)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        }).release();
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertArrayEquals(Arrays.copyOfRange(file, 44, file.length), written.toByteArray());
    }

    @Test
    public void propertiesAreCopiedAndTheExtrasAnswer() {
        QuizActivity activity = this.controller.get();
        // These values come from the activity's copy of the properties file.
        assertEquals("IQ Test", activity.midletName);
        assertEquals("MIDP-2.0", activity.midletProfile);
        // The expected answers of the extras lookups: the non-descriptor pair joined by "/", a
        // known key prefixed to its value, and an unknown key returned as it is.
        assertEquals("Csscn/pl.calmetix.iqtest.BaseService", activity.joinPairs());
        assertEquals("MIDlet-Vendor/Calmetix", activity.lookupLabel("MIDlet-Vendor"));
        assertEquals("Nic", activity.lookupLabel("Nic"));
        assertTrue(activity.isDuplicateKey("MIDlet-Name"));
        assertFalse(activity.isDuplicateKey("Csscn"));
        // With no properties at all, getProperty gives null.
        assertSame(null, AppBase.getProperty("MIDlet-Name", null));
    }
}
