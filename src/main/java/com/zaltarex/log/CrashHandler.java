/*
 * A single instance that init installs as the default uncaught exception handler, keeping the
 * handler it replaced so it can pass each crash on.
 */
package com.zaltarex.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to files/crash.log, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Keeps the application context, so a crash long after init still has a directory to write
		// to and no activity is held.
		this.context = context.getApplicationContext();
		// Guards a repeated init, which would otherwise store this handler as its own predecessor
		// and make it call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Opened in append mode, so each crash adds a line with the time and thread name, followed
		// by the trace.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
			out.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(out);
		} catch (Exception e) {
			Log.e("CrashHandler", "crash log not written", e);
		}
		// Passing the crash on lets the earlier handler do its usual work once the log is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
