package com.mx.talbetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.time.Duration;

import mallstub.MallServer;

/**
 * Starts the stand-in mall server once for the test run, points the app's HTTP setting at it, and
 * runs the app's AsyncTasks to their end.
 */
public final class MallTestSupport {
	/**
	 * One server for the whole JVM, shared by every test, so users and carts made by one test stay
	 * on it for the others.
	 */
	private static MallServer server;

	public static synchronized MallServer server() {
		if (server == null) {
			server = MallServer.start(0);
			// This has to be set before the app builds any HTTP client that reads the property.
			// The port is read back from the running server.
			System.setProperty(MyHttpclient.SERVER_PROPERTY, "127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Runs the task with a callback and returns true for onSucceed, false for onFailed. */
	public static boolean run(AsyncTask<TaskCallback, ?, ?> task) {
		server();
		// Null means no callback yet; the task sets true or false on its answer.
		final Boolean[] result = new Boolean[1];
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				result[0] = true;
			}

			@Override
			public void onFailed() {
				result[0] = false;
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	public interface Condition {
		boolean met();
	}

	/** Idles the main looper, its clock moving on about as fast as real time so delayed posts run, until the condition holds, for at most 20 seconds. */
	public static void waitFor(Condition c) {
		// A wall-clock deadline: 20000 ms, checked once per 20 ms round.
		long end = System.currentTimeMillis() + 20000;
		while (!c.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Moves the looper clock 20 ms so posted and delayed work runs. The real sleep gives
			// the AsyncTask's background thread time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
