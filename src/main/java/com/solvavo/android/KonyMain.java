/*
 * Keeps static references to the running activity and, through KonyApplication, to the
 * application. It also holds global switches that other code reads, all public and changeable at
 * run time.
 */
package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * The activity the host starts; widgets are built against it.
 */
public class KonyMain extends Activity {

	/**
	 * Read once, when the class loads.
	 */
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	public static boolean DEBUG = false;
	public static boolean enableViewID = false;
	public static boolean enableBox2FlexConversion = false;

	/**
	 * Set in onCreate, so getActContext returns null until an activity of this class has been
	 * created, and the latest one after that.
	 */
	private static KonyMain actContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actContext = this;
	}

	public static Context getActContext() {
		return actContext;
	}

	public static Context getAppContext() {
		// Null until the application's onCreate has run.
		return KonyApplication.getInstance();
	}
}
