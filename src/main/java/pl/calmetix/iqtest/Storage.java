package pl.calmetix.iqtest;

/**
 * Deletes a record store kept in PrefsIndex.
 */
public final class Storage {
    private Storage() {
    }

    /**
     * Throws MissingIndexException when the store does not exist.
     */
    public static void remove(String name) throws IqTestException {
        PrefsIndex.open(name, false).close();
        PrefsIndex.clear(name);
    }
}
