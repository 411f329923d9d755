/*
 * Holds the running Application in a static field from onCreate on, for code that needs the
 * application context. It also holds one logger shared by all callers.
 */
package com.solvavo.android;

import android.app.Application;
import android.util.Log;

public class KonyApplication extends Application {

	private static KonyApplication instance;
	private static final KonyLogger logger = new KonyLogger();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	static KonyApplication getInstance() {
		return instance;
	}

	public static KonyLogger getKonyLoggerInstance() {
		return logger;
	}

	/**
	 * Writes to Android's log; level 0 is an error, 1 a warning, 2 information, 3 and above debug.
	 */
	public static class KonyLogger {

		public void log(int level, String tag, String message) {
			// Log.ERROR is 6 and Log.DEBUG is 3. So level 1 gives 5, which is WARN, and level 7
			// gives max(3, -1), which is DEBUG.
			Log.println(Math.max(Log.DEBUG, Log.ERROR - level), tag, message);
		}
	}
}
