/*
 * Passes each received broadcast on to the service: the class named under config key "Csscn"
 * becomes the intent's target, and the same intent is started through BaseService.start; when no
 * class is found, nothing happens.
 */
package pl.calmetix.iqtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		final AppContext appCtx = new AppContext(appContext);
		final Class cls = AppContext.findClass(appCtx.config.getString("Csscn"));
		if (cls!=null) {
			intent.setClass(context, cls);
			BaseService.start(context, intent);
		}
	}

}
