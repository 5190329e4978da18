/*
 * Base for an app object holding lifecycle flags, the current screen, the hosting Activity and
 * descriptive string fields, with start, pause and destroy left to subclasses. Static helpers
 * parse key/value lines from the asset jadprops.txt into a map and look keys up in it.
 */
package pl.calmetix.iqtest;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public abstract class AppBase {

	public boolean isActive = true;
	public Screen currentScreen;
	public boolean isStarted;
	public boolean isPaused;
	public boolean isFinished;
	public Activity activity;
	// App definition
	public String midletName;
	public String midletProfile; 
	public String midletVendor;
	public String midletUrl;
	public String midletJarUrl;
	public String midletJarSize;
	public String midletDataSize;
	public String midletConfig;
	public String midletDescription;
	public String midletVersion;
	public String midletIcon;
	public String midletSource;
	public String midletTarget;
	public String midletPermissions;
	public String midletUpdateUrl;
	public String midletSignature;
	public String[] midletExtras;
	public static final String EMPTY_STRING = new String();
    public static final String EMPTY_TEXT = new String();
	public HashMap properties;
	/**
	 * Gives null both for a null map and for an absent key.
	 */
	public static String getProperty(String key, HashMap properties) {
		String v = null;
		if (properties != null) {
			v = (String) properties.get(key); 
		}
		return v;
	}
	/**
	 * Splits each trimmed, non-empty line at its first colon and starts the value two characters
	 * later, so "Name: Quiz" gives key "Name" and value "Quiz". Lines without a colon are skipped.
	 */
	public static HashMap loadProperties(AssetManager assets) {
		BufferedReader propsReader = null;
		HashMap properties = null;
		try {
			propsReader = new BufferedReader(new InputStreamReader(assets.open("jadprops.txt")));
			properties = new HashMap();
			String line;
			try {
				while ((line = propsReader.readLine()) != null) {
					line = line.trim();
					if (line.length() != 0) {
						int i = line.indexOf(':');
						if (i != -1) {
							// A line that ends at its colon, such as "a:", makes substring throw,
							// and the Exception catch then returns null for the whole file.
							properties.put(line.substring(0, i), line.substring(i + 2));
						}
					}
				}
			} catch (IOException e1) {
				// Wrapping read errors lets them end in a null result, the same way a missing
				// asset does.
				throw new Exception(null, e1);
			}
		} catch (IOException e) {
			properties = null;
		} catch (Exception e) {
			properties = null;
		} finally {
			if (propsReader != null) {
				try {
					propsReader.close();
				} catch (IOException e1) {
				}
			}
		}
		return properties;
	}
	public void handleEvent(String event, String[] params){
	}
	public abstract void onStart() throws AppException;
	public abstract void onPause();
	public abstract void onDestroy() throws AppException;
}
