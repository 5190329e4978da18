package pl.calmetix.iqtest;

/**
 * The broadcast actions the notification service takes, and the prefix of their extras, all under
 * the application's package name.
 */
final class ActionNames {
    final String refreshAction;
    final String messageAction;
    final String notificationAction;
    final String extraPrefix;

    ActionNames(String packageName) {
        this.refreshAction = packageName + ".REFRESH";
        this.messageAction = packageName + ".MESSAGE";
        this.notificationAction = packageName + ".NOTIFICATION";
        this.extraPrefix = packageName + ".";
    }
}
