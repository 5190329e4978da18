package pl.calmetix.iqtest;

import android.content.Context;

import java.util.HashMap;

/**
 * The application context with the notification settings: the jadprops.txt properties and the
 * action names.
 */
final class AppContext {
    final Context context;
    final Config config;

    AppContext(Context context) {
        this.context = context;
        this.config = new Config(context);
    }

    /**
     * The class of that name, or null when it can't be resolved.
     */
    static Class findClass(String name) {
        try {
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    static final class Config {
        final ActionNames actions;
        private final HashMap properties;

        Config(Context context) {
            this.actions = new ActionNames(context.getPackageName());
            this.properties = AppBase.loadProperties(context.getAssets());
        }

        String getString(String key) {
            return AppBase.getProperty(key, this.properties);
        }
    }
}
