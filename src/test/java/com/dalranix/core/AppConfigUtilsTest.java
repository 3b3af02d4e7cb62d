/*
 * Tests AppConfigUtils against the local RemoteStandIn server and the app's shared preferences.
 * Get fetches the config and stores it under "app_config" as a 13-digit millisecond timestamp
 * followed by the JSON. A stored copy younger than ten minutes is served without the network, and
 * an older one is fetched again. Save and removeAppConfig work without a network. AppConfigUtils
 * also keeps the config in a static field, so newProcess clears it whenever a test must force a
 * read from preferences or the network.
 */
package com.dalranix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.dalranix.core.dto.AppConfig;
import com.dalranix.core.utils.AppConfigUtils;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.RemoteStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppConfigUtilsTest {
	/**
	 * Set to null once a test stops it, so tearDown skips stopping it a second time.
	 */
	private HttpServer server;
	private Context context;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// The fetch assertions expect the answers of the server started here on port 18765.
		server = RemoteStandIn.start(18765);
		context = RuntimeEnvironment.getApplication();
		// AppConfigUtils stores its config in these preferences, which the tests read and
		// overwrite directly.
		sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(context);
		// Clears the static copy before every test so no config leaks in from an earlier test.
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		if (null != server) {
			server.stop(0);
		}
		newProcess();
	}

	// AppConfigUtils keeps the loaded config in a static field; a new process starts without it.
	private static void newProcess() throws Exception {
		// Looked up by name, so renaming the static field in AppConfigUtils breaks every test
		// here.
		Field f = AppConfigUtils.class.getDeclaredField("ac");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void fetchesCachesForTenMinutesThenFetchesAgain() throws Exception {
		AppConfig ac = AppConfigUtils.Get(context);
		assertNotNull(ac);
		assertTrue(ac.toString().contains("adjustmp3speed"));
		String stored = sp.getString("app_config", null);
		// Millisecond timestamps of the present era have exactly 13 digits, and the JSON object
		// follows at once with "{".
		assertTrue(stored.matches("\\d{13}\\{.*"));
		// Dropping the 13-digit prefix leaves exactly the JSON that toString gives.
		assertEquals(ac.toString(), stored.substring(13));

		// Within ten minutes the cache is served, even with the server down.
		server.stop(0);
		server = null;
		// With the static copy gone and no server, the config can only have come from the stored
		// timestamped copy.
		newProcess();
		ac = AppConfigUtils.Get(context);
		assertNotNull(ac);
		assertTrue(ac.toString().contains("adjustmp3speed"));

		// Older than ten minutes: fetched again, replacing a stale config.
		server = RemoteStandIn.start(18765);
		// Eleven minutes back is just past the ten-minute freshness window, so Get must fetch
		// again.
		long old = System.currentTimeMillis() - 11 * 60 * 1000;
		// commit writes synchronously, so the following Get sees the stale entry.
		sp.edit().putString("app_config", old + "{\"notice\":\"stale\"}").commit();
		newProcess();
		ac = AppConfigUtils.Get(context);
		assertTrue(ac.toString().contains("adjustmp3speed"));
		assertFalse(ac.toString().contains("stale"));
		// The rewritten prefix is the new fetch time, which is later than the planted timestamp.
		assertTrue(Long.parseLong(sp.getString("app_config", null).substring(0, 13)) > old);
	}

	@Test
	public void saveRemoveAndNoNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and nothing stored, because setUp cleared the static copy, so Get
		// returns null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(AppConfigUtils.Get(context));

		assertTrue(AppConfigUtils.Save(context, AppConfig.toAppConfig("{\"notice\":\"saved\"}")));
		newProcess();
		assertTrue(AppConfigUtils.Get(context).toString().contains("saved"));
		// Without newProcess, Get still returns the newer value, so Save also replaces the static
		// copy.
		assertTrue(AppConfigUtils.Save(context, AppConfig.toAppConfig("{\"notice\":\"newer\"}")));
		assertTrue(AppConfigUtils.Get(context).toString().contains("newer"));

		AppConfigUtils.removeAppConfig(context);
		assertNull(sp.getString("app_config", null));
		newProcess();
		// Nothing is stored, nothing is held in memory and there is no network, so Get has nothing
		// to return.
		assertNull(AppConfigUtils.Get(context));
	}
}
