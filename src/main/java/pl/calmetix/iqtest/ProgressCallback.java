package pl.calmetix.iqtest;

/**
 * Told when a launch task starts and when it has finished.
 */
interface ProgressCallback {
    void onStart();

    void onFinish();
}
