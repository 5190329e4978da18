package pl.calmetix.iqtest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's packed resources (J2ME paths such as "/q0") from the application's assets.
 */
public final class ResourceLoader {
    /** Returned by decode for data it can't use. */
    public static final ByteArrayInputStream INVALID_STREAM = new ByteArrayInputStream(new byte[0]);

    private ResourceLoader() {
    }

    public static InputStream openResource(String path) throws IOException {
        return QuizActivity.assetManager.open(path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The resources are stored plain, so the bytes are handed on; empty data can't be used.
     */
    public static ByteArrayInputStream decode(byte[] data) {
        return data == null || data.length == 0 ? INVALID_STREAM : new ByteArrayInputStream(data);
    }
}
