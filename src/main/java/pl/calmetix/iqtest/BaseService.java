package pl.calmetix.iqtest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.Vector;

/**
 * The notification service: each start queues its id and hands the intent to IntentHandler on the
 * service's own thread, which releases the oldest id when done with it.
 */
public class BaseService extends Service {
    final Vector pendingStartIds = new Vector();
    private HandlerThread thread;
    private IntentHandler handler;

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.thread = new HandlerThread("notifications");
        this.thread.start();
        this.handler = new IntentHandler(this, this.thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.pendingStartIds.addElement(new Integer(startId));
        this.handler.obtainMessage(0, intent).sendToTarget();
        return START_NOT_STICKY;
    }

    final void finishStart(int startId) {
        stopSelf(startId);
    }

    @Override
    public void onDestroy() {
        this.thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
