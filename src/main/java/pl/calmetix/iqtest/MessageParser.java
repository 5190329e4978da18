package pl.calmetix.iqtest;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Turns a pushed JSON message, {"title": ..., "id": ..., "url": ...} (the link optional), into the
 * notification broadcast that shows it.
 */
final class MessageParser {
    private MessageParser() {
    }

    /**
     * ConfigException when the message has no title or a zero id.
     */
    static Intent parse(AppContext appCtx, JSONObject message) throws ConfigException {
        String title = message.optString("title", "");
        int tag = message.optInt("id", 0);
        if (title.length() == 0 || tag == 0) {
            throw new ConfigException();
        }
        ActionNames names = appCtx.config.actions;
        return new Intent(names.notificationAction).setPackage(appCtx.context.getPackageName()).putExtra(names.extraPrefix + "sst", title).putExtra(names.extraPrefix + "ssi", tag)
                .putExtra(names.extraPrefix + "ssu", message.optString("url", null));
    }

    static String readTitle(AppContext appCtx, Intent intent) {
        return intent.getStringExtra(appCtx.config.actions.extraPrefix + "sst");
    }
}
