/*
 * Robolectric tests run DonpushSDK against a new StandInServer and SessionProvider for each test.
 * They drive it through init, login and logout and check each JSON answer, the shared Common
 * fields and the user row stored in the database. Asynchronous calls go through Host.await and
 * Host.idleUntil; the init helper also waits for init's own score request, so that replies cannot
 * cross between steps.
 */
package com.game.miniram.donpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.miniram.donpush.base.BaseAPI;
import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.bean.UserInfo;
import com.game.miniram.donpush.db.DB_Donpush_SDK;
import com.game.miniram.donpush.game.DonpushSDK;
import com.game.miniram.donpush.stubs.SessionProvider;
import com.game.miniram.donpush.stubs.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DonpushSDKTest {
	private static final String APP_KEY = "test-app-key";
	/**
	 * The message the SDK gives when a call needs a login; the spelling must match exactly.
	 */
	private static final String NOT_LOGGED_IN = "You did't login!!";

	private StandInServer server;
	private SessionProvider companionApp;
	private DonpushSDK sdk;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer(APP_KEY);
		companionApp = Host.sessionProvider();
		Host.setDeviceId("device-1");
		// setup() takes the activity through its create, start and resume steps, so each test gets
		// a ready DonpushSDK.
		sdk = Robolectric.buildActivity(DonpushSDK.class).setup().get();
	}

	@After
	public void tearDown() {
		// Frees the server's port; Host.startServer resets the static Common values instead.
		server.stop();
	}

	/** Waits for init's own get_score too, so that its reply can't land in a later step. */
	private void init() throws InterruptedException {
		sdk.init(APP_KEY, false);
		Host.idleUntil(() -> !TextUtils.isEmpty(storedUser().getImei()));
	}

	/**
	 * Opens a new database handle for each read and closes it, so each check reads the current row
	 * without holding the database open.
	 */
	private static UserInfo storedUser() {
		DB_Donpush_SDK db = new DB_Donpush_SDK(RuntimeEnvironment.getApplication());
		db.openDB();
		UserInfo userInfo = db.get_User_info();
		db.closeDB();
		return userInfo;
	}

	private void signIn(String email) {
		companionApp.signIn(server.signIn(email));
		// login reads the row the provider now holds and must report success.
		assertTrue(sdk.login());
	}

	@Test
	public void initWithTheAcceptedKeyLearnsTheGameServer() throws Exception {
		init();
		assertEquals(APP_KEY, Common.APP_KEY);
		assertEquals(server.address(), Common.BASE_API);
		assertFalse(Common.SDK_VERSION_CODE.isEmpty());
	}

	@Test
	public void aWrongKeyOrNoServerGivesTheCallerTheFailure() throws Exception {
		// With an unknown key the SDK server answers 401, so authorization stays false and the
		// next call gets the refusal below.
		sdk.init("wrong-key", false);
		JSONObject refused = Host.await(sdk::get_ranking);
		assertFalse(Common.is_authorized);
		assertEquals("{\"status\":false,\"error\":0,\"msg\":\"Network enable or you have input wrong APPKEY!\"}",
				refused.toString());

		// Stopping the server and restoring a valid APP_KEY checks that having no server at all
		// gives the same refusal text.
		server.stop();
		Common.APP_KEY = APP_KEY;
		assertEquals(refused.toString(), Host.await(sdk::get_score).toString());
	}

	@Test
	public void anEmptyKeyThrows() {
		// Both the empty key and the null key must throw RuntimeException.
		assertThrows(RuntimeException.class, () -> sdk.init("", false));
		assertThrows(RuntimeException.class, () -> sdk.init(null, false));
	}

	@Test
	public void loginStoresTheSessionAndLogoutClearsIt() {
		ShadowCloseGuard.reset(); // forgets the activity's own open guards
		// A second instance built on the application context sees the login made through the
		// activity, so login state lives outside any one instance.
		DonpushSDK created = new DonpushSDK(RuntimeEnvironment.getApplication());
		assertFalse(created.isLogined());
		signIn("a@example.com");
		assertTrue(created.isLogined());
		assertTrue(created.logout());
		assertFalse(created.isLogined());
		// ShadowCloseGuard records resources that were not closed, so this fails if login,
		// isLogined or logout leaves one open.
		assertTrue("cursors left open", ShadowCloseGuard.getErrors().isEmpty());
	}

	@Test
	public void loginWithNoSessionClearsTheStoredUser() {
		signIn("a@example.com");
		// Signing out leaves the provider's query empty, which makes login return false and clear
		// the stored user.
		companionApp.signOut();
		assertFalse(sdk.login());
		assertFalse(sdk.isLogined());
	}

	@Test
	public void userInfoAndBonusCoinReachTheSignedInAccount() throws Exception {
		init();
		// The plus sign checks that the email survives URL encoding in both directions.
		signIn("a+b@example.com");
		JSONObject info = Host.await(sdk::get_user_info);
		assertTrue(info.getBoolean("status"));
		assertEquals("a+b@example.com", info.getString("email"));
		assertEquals(0, info.getInt("coin"));
		assertEquals(StandInServer.BONUS, Host.await(sdk::give_bonus_coin).getInt("coin"));
		assertEquals(2 * StandInServer.BONUS, Host.await(sdk::give_bonus_coin).getInt("coin"));
	}

	@Test
	public void anUnknownSessionGetsTheServersRefusal() throws Exception {
		init();
		// The server never issued this ses, so login accepts it locally but the server answers
		// 401.
		companionApp.signIn(new String[] { "a@example.com", "no-such-session", "a@example.com" });
		assertTrue(sdk.login());
		JSONObject info = Host.await(sdk::get_user_info);
		assertFalse(info.getBoolean("status"));
		assertEquals(401, info.getInt("error"));
	}

	@Test
	public void callsThatNeedALoginAnswerWithoutARequest() throws Exception {
		init();
		final JSONObject[] answers = new JSONObject[3];
		// The looper is not idled between these calls, so each answer must already be set when its
		// call returns.
		sdk.get_user_info(response -> answers[0] = response);
		sdk.give_bonus_coin(response -> answers[1] = response);
		sdk.put_score("10", "10", "name", "KR", response -> answers[2] = response);
		for (JSONObject answer : answers) {
			assertNotNull("answered before any reply could come", answer);
			assertFalse(answer.getBoolean("status"));
			assertEquals(NOT_LOGGED_IN, answer.getString("msg"));
		}
	}

	@Test
	public void getScoreStoresTheIdAndSendsItDecodedNextTime() throws Exception {
		init();
		JSONObject first = Host.await(sdk::get_score);
		assertTrue(first.getBoolean("status"));
		// im comes back encoded, and BaseAPI.Decode256 must give the telephony device id.
		assertEquals("device-1", BaseAPI.Decode256(first.getString("im")));
		assertEquals(first.getString("rk"), storedUser().getRw());
		assertEquals(first.getString("im"), storedUser().getImei());
		assertFalse("an id and rk alone are no logged-in user", sdk.isLogined());

		// Changing the device id has no effect on the next request, which reuses the stored im.
		Host.setDeviceId("device-2");
		assertEquals(first.getString("im"), Host.await(sdk::get_score).getString("im"));
	}

	@Test
	public void withoutPhoneStateTheIdIsTheWifiMac() throws Exception {
		// Without READ_PHONE_STATE the SDK must fall back to the Wi-Fi MAC address as its id.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setReadPhoneStatePermission(false);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		sdk.init(APP_KEY, false);
		JSONObject score = Host.await(sdk::get_score);
		assertTrue(score.toString(), score.getBoolean("status"));
		assertEquals("aa:bb:cc:dd:ee:ff", BaseAPI.Decode256(score.getString("im")));
	}

	@Test
	public void putScoresComeBackInTheRankingBestFirst() throws Exception {
		init();
		// Ann's best of 70 and Bob's 90 sort with Bob first; Bob's device-2 is the current one, so
		// my_rank is 1.
		putScore("a@example.com", "device-1", "40", "70", "Ann");
		sdk.logout();
		putScore("b@example.com", "device-2", "90", "90", "Bob");

		JSONObject ranking = Host.await(sdk::get_ranking);
		JSONArray rows = ranking.getJSONArray("ranking");
		assertEquals("Bob", rows.getJSONObject(0).getString("name"));
		assertEquals(90, rows.getJSONObject(0).getLong("best"));
		assertEquals("Ann", rows.getJSONObject(1).getString("name"));
		assertEquals(70, rows.getJSONObject(1).getLong("best"));
		assertEquals(1, ranking.getInt("my_rank"));
	}

	private void putScore(String email, String deviceId, String score, String best, String name) throws Exception {
		Host.setDeviceId(deviceId);
		signIn(email);
		// get_score comes first because StandInServer accepts a PUT only for an id it has given an
		// rk (403 otherwise).
		Host.await(sdk::get_score);
		JSONObject put = Host.await(result -> sdk.put_score(score, best, name, "KR", result));
		assertTrue(put.toString(), put.getBoolean("status"));
		// Matching echoes show that the server decrypted ensc and enmb to the same numbers.
		assertEquals(Long.parseLong(score), put.getLong("score"));
		assertEquals(Long.parseLong(best), put.getLong("best"));
	}
}
