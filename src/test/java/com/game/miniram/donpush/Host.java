/*
 * Static helpers do the game host's part. startServer points Common at a new StandInServer,
 * sessionProvider registers the provider under CALL_URL's authority and setDeviceId sets the
 * telephony shadow's id. await wraps a call's Result so that idleUntil can spin the main looper
 * until the Result fires.
 */
package com.game.miniram.donpush;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.base.Result;
import com.game.miniram.donpush.stubs.SessionProvider;
import com.game.miniram.donpush.stubs.StandInServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the example and the tests: starts the stand-ins, points the SDK at
 * them, and runs the main looper, as the game's would, until an answer has come.
 */
final class Host {
	/**
	 * Any wait longer than 10 s fails the test instead of hanging it.
	 */
	private static final long BOUND_MS = 10_000;

	private Host() {
	}

	/** Starts the stand-in server and points the SDK server setting at it. */
	static StandInServer startServer(String appKey) throws IOException {
		StandInServer server = new StandInServer(appKey);
		Common.SDK_SERVER = server.address();
		// Common's statics survive from earlier tests, so authorization and BASE_API are cleared
		// to make init ask this server.
		Common.is_authorized = false;
		Common.BASE_API = "";
		return server;
	}

	static SessionProvider sessionProvider() {
		return Robolectric.setupContentProvider(SessionProvider.class, Uri.parse(Common.CALL_URL).getAuthority());
	}

	static void setDeviceId(String id) {
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(telephony).setDeviceId(id);
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + BOUND_MS;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no answer within " + BOUND_MS + " ms");
			// Posted callbacks run only when the main looper is idled; the short sleep gives the
			// server thread time to reply.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Makes the call and returns the JSON that its Result gets. */
	static JSONObject await(Consumer<Result> call) throws InterruptedException {
		final JSONObject[] answer = new JSONObject[1];
		// A separate flag is needed because a null answer would leave answer[0] unchanged.
		final boolean[] came = new boolean[1];
		call.accept(response -> {
			answer[0] = response;
			came[0] = true;
		});
		idleUntil(() -> came[0]);
		return answer[0];
	}
}
