package pl.calmetix.iqtest;

/** Form photo upload field — displays the photo from gallery. */
public final class PhotoSlot extends BaseField {
    /**
     * A size of 1x1 means no preset box; picking a photo then takes the source size.
     */
    Sprite image;
    int width = 1;
    int height = 1;
}
