package billing;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers every
 * purchase unpaid; only a test's own call to answerPaid makes it answer paid.
 */
public final class Store {
    private static volatile boolean paid;

    private Store() {
    }

    /** For tests only. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /**
     * Buys the product named by key for amount; true when it was paid.
     */
    public static boolean purchase(String key, String amount) {
        return paid;
    }
}
