/*
 * Exposes the device camera through the PlayerControl and VideoControl interfaces as one lazily
 * created shared instance. play starts the system image-capture activity from
 * QuizActivity.instance. handleCaptureResult takes the returned intent, turns and shrinks its
 * first Bitmap to fit QuizActivity.instance.imageContainer, and stores the result in the shared
 * instance's snapshot. The other control methods do nothing or return fixed answers.
 */
package pl.calmetix.iqtest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

public final class CameraCapture implements PlayerControl, VideoControl {
	private static CameraCapture instance;
	/** The last picture taken, as the screen's size allows it. */
	public Sprite snapshot;
	
	protected CameraCapture() {
		
	}
	
	/**
	 * A construction failure leaves null here, and the next call tries again.
	 */
	public static CameraCapture getInstance() {
		if (instance == null) {
			try {
				instance = new CameraCapture();
			} catch (Exception e) {
			}
		}
		return instance;
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public ControlHandle createControl(String controlType) {
		// A null controlType throws NullPointerException.
		return (controlType.equals("VideoControl")) ? this : null;
	}

	@Override
	public void play() {
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Request code 4 tags this capture in the activity's result callback.
		QuizActivity.instance.startActivityForResult(cameraIntent, 4);
	}
	
	@Override
	public void release() {
	}

	@Override
	public void setLoopCount(int loopCount) {
	}

	@Override
	public void stop() {
	}

	/**
	 * Takes the first Bitmap found among the result extras and keeps it as the snapshot; the
	 * resource update at the end runs even when the capture was cancelled or returned no image.
	 */
	public static void handleCaptureResult(int resultCode, Intent data, BaseResources resources) {
		Bitmap bmp = null;
		if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data == null? null : data.getExtras();
            if (extras != null) {
            	Set<String> keys = extras.keySet();
            	Iterator<String> it = keys == null? null : keys.iterator();
            	if (it != null) {
	            	while (it.hasNext()) {
	            		Object obj = extras.get(it.next());
	            		if (obj instanceof Bitmap) {
	            			bmp = (Bitmap) obj;
	            			// check resolution
	            			int scrW = QuizActivity.instance.imageContainer.width;
	            			int scrH = QuizActivity.instance.imageContainer.height;
	            			// && binds before ||, so the image is turned when exactly one of
	            			// screen and image is wider than tall.
	            			boolean rotate = (scrW > scrH) && (bmp.getWidth() <= bmp.getHeight()) || 
		            			((scrW <= scrH) && (bmp.getWidth() > bmp.getHeight()));
	            			// Swapping the bounds compares the image against the screen in the
	            			// image's own orientation.
	            			if (rotate) {
	            				int tmp = scrW;
	            				scrW = scrH;
	            				scrH = tmp;
	            			}
	            			Matrix matrix = new Matrix();
	            			matrix.reset();
	            			boolean scale = bmp.getWidth() > scrW || bmp.getHeight() > scrH;
            				if (scale) {
            					// Fits the limiting side. Screen 480x800 and image 1600x1200 need
            					// a turn, so the bounds become 800x480. Since 1200*800/1600=600
            					// exceeds 480, targetW=1600*480/1200=640 and sc=0.4, which gives
            					// 640x480, then 480x640 after the turn.
            					int targetW = bmp.getHeight() * scrW / bmp.getWidth() > scrH ? bmp.getWidth() * scrH / bmp.getHeight() : scrW;
            					float sc = (float) targetW / bmp.getWidth();
            					matrix.postScale(sc, sc);
            				}
		            		if (rotate) {
		            			matrix.postRotate(90);
		            		}
		            		if (rotate || scale) {
			            		Bitmap tmp = bmp;
			            		// The original is recycled only after the transformed copy exists.
			            		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
			            		tmp.recycle();
		            		}
	            			break;
	            		}
	            	}
            	}
            }
        }
		if (bmp != null) {
			// A cancelled capture keeps the previous snapshot.
			getInstance().snapshot = new Sprite(bmp);
		}
		resources.update(Integer.MAX_VALUE);
	}
}
