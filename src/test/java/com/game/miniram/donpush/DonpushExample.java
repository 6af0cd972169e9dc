/*
 * Runs the SDK as a game would, against StandInServer and SessionProvider, and prints each answer:
 * init, login, the account calls, scores and ranking, then logout. Each asynchronous call goes
 * through Host.await, which idles the main looper until its Result arrives.
 */
package com.game.miniram.donpush;

import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.game.DonpushSDK;
import com.game.miniram.donpush.stubs.SessionProvider;
import com.game.miniram.donpush.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's example: plays a Unity game's part against the stand-in servers and prints what each
 * call answers. Run it with: mvn -q test -Dtest=DonpushExample
 */
@RunWith(RobolectricTestRunner.class)
public class DonpushExample {
	private static final String APP_KEY = "demo-app-key";

	@Test
	public void run() throws Exception {
		StandInServer server = Host.startServer(APP_KEY);
		SessionProvider companionApp = Host.sessionProvider();
		Host.setDeviceId("355458061234567");
		try {
			DonpushSDK sdk = Robolectric.buildActivity(DonpushSDK.class).setup().get();
			sdk.init(APP_KEY, false);
			// init gives no Result, so the example idles until Common.is_authorized turns true.
			Host.idleUntil(() -> Common.is_authorized);
			print("init", "app key accepted, game server " + Common.BASE_API);

			// login queries the session provider, so the row the server issued must be placed
			// there first.
			companionApp.signIn(server.signIn("player@example.com"));
			print("login", sdk.login());
			print("isLogined", sdk.isLogined());
			print("get_user_info", Host.await(sdk::get_user_info));
			print("give_bonus_coin", Host.await(sdk::give_bonus_coin));
			// Called twice: each call adds StandInServer.BONUS (100), so the coin counts read 100,
			// then 200.
			print("give_bonus_coin", Host.await(sdk::give_bonus_coin));

			print("get_score", Host.await(sdk::get_score));
			print("put_score", Host.await(result -> sdk.put_score("1200", "1500", "Player", "KR", result)));
			print("get_score", Host.await(sdk::get_score));
			print("get_ranking", Host.await(sdk::get_ranking));

			print("logout", sdk.logout());
			print("isLogined", sdk.isLogined());
			// After logout this answers with the not-logged-in message, as DonpushSDKTest checks
			// for calls made without a login.
			print("get_user_info", Host.await(sdk::get_user_info));
		} finally {
			server.stop();
		}
	}

	private static void print(String call, Object answer) {
		System.out.println(call + ": " + answer);
	}
}
