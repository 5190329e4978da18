/*
 * Runs on the service's worker looper and acts on each queued intent by its action: the refresh
 * action and the connectivity, background-data and boot broadcasts call UpdateScheduler with
 * different codes, while the message and notification actions post notifications. Whatever branch
 * runs, or none, the handler then removes the first id from the service's pendingStartIds and
 * passes it to finishStart, so each message releases one start id.
 */
package pl.calmetix.iqtest;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class IntentHandler extends Handler {

	private BaseService service;

	public IntentHandler(final BaseService service, final Looper looper) {
		super(looper);
		this.service = service;
	}
	
    @Override
	public final void handleMessage(final Message msg) {
        // msg.obj must be an Intent; any other object fails the cast before the start id is
        // released.
        final Intent intent = (Intent) msg.obj;
        final Context context = this.service;
        final String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        final AppContext appCtx = new AppContext(appContext);
        // The custom actions are compared against configured strings, and the system broadcasts
        // below against fixed ones.
        final ActionNames names = appCtx.config.actions;
        if (names.refreshAction.equals(action)) {
            UpdateScheduler.schedule(appCtx, 2);
        } else if(names.messageAction.equals(action)) {
            final String ss = intent.getStringExtra(appCtx.config.actions.extraPrefix + "sdj");
            // A missing payload posts nothing, and bad JSON or a value that is no object throws
            // JSONException, so a bad message still reaches the start-id release below.
            if (ss != null) try {
                final JSONTokener tokener = new JSONTokener(ss);
                final JSONObject jm = new JSONObject(tokener);
                NotificationHelper.postNotification(appCtx, MessageParser.parse(appCtx, jm));
            } catch (JSONException e) {
            } catch (ConfigException e) {
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // A missing noConnectivity extra, or one set to false, counts as connected and
            // schedules.
            if (!intent.hasExtra("noConnectivity") || !intent.getBooleanExtra("noConnectivity", false)) {
                UpdateScheduler.schedule(appCtx, 3);
            }
        } else if ("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED".equals(action)) {
            UpdateScheduler.schedule(appCtx, 4);
        } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            UpdateScheduler.schedule(appCtx, Long.MIN_VALUE);				    
        } else if (names.notificationAction.equals(action)) {
            final String title = MessageParser.readTitle(appCtx, intent);
            if (title != null) {
            	// A missing tag reads as 0, and with tag 0 nothing is shown even when a title
            	// exists.
            	final int tag = intent.getIntExtra(appCtx.config.actions.extraPrefix + "ssi", 0);
            	if (tag!=0) {
                	Notifier.show(appCtx, title, tag, intent.getStringExtra(appCtx.config.actions.extraPrefix + "ssu"));
            	}
            }
        }
        // The id released is the head of the list, not one carried by the message, so ids must be
        // queued in the same order as their messages.
        final int code = ((Integer) this.service.pendingStartIds.remove(0)).intValue();
        this.service.finishStart(code);
    }
    
}
