/*
 * Tests RedeemCodeHandler against the local RemoteStandIn server, which refuses every redeem code
 * and reports that no code exists. enterCode fills in the redeem dialog and clicks its positive
 * button, then waits for a toast. await runs the main looper while it polls, because the handler's
 * results show up only after posted work has run. checkNoAdVersion clears the stored no-ad flag
 * when the server answers, and keeps it without a toast when the server cannot be reached.
 */
package com.dalranix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.RedeemCodeHandler;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.RemoteStandIn;

@RunWith(RobolectricTestRunner.class)
public class RedeemCodeHandlerTest {
	private HttpServer server;
	private Activity activity;
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		server = RemoteStandIn.start(18765);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(activity);
	}

	@After
	public void tearDown() {
		if (null != server) {
			server.stop(0);
		}
	}

	// Runs the main looper until the condition holds, for at most the given time.
	private static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// The short sleep gives other threads time to make progress between polls of the
			// looper.
			Thread.sleep(50);
		}
		return false;
	}

	private void enterCode(String code) throws InterruptedException {
		// Clears earlier toasts, so the wait below only ends on a toast caused by this entry.
		ShadowToast.reset();
		RedeemCodeHandler.inputRedeemCode(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for whichever toast comes first, for up to ten seconds.
		assertTrue(await(() -> null != ShadowToast.getTextOfLatestToast(), 10000));
	}

	@Test
	public void enteredAndEmptyCodesAreRefused() throws Exception {
		String refused = RUtils.getRString("mjkf_redeem_code_is_error");
		enterCode("ABCD-1234");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// A code made only of spaces gets the same refusal toast.
		enterCode("  ");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// No refusal ever sets the no-ad flag.
		assertFalse(sp.getBoolean(RedeemCodeHandler.NO_AD_KEY, false));
	}

	@Test
	public void checkNoAdVersionRevokesTheFlag() throws Exception {
		// The flag is set first, so that clearing it can be seen.
		sp.edit().putBoolean(RedeemCodeHandler.NO_AD_KEY, true).commit();
		RedeemCodeHandler.checkNoAdVersion(activity);
		// The server's checkRedeemCodeExist answers false, so the flag is cleared; the default of
		// true makes a missing key fail the wait.
		assertTrue(await(() -> !sp.getBoolean(RedeemCodeHandler.NO_AD_KEY, true), 10000));
		assertTrue(await(() -> null != ShadowToast.getTextOfLatestToast(), 2000));
		assertEquals(RUtils.getRString("mjkf_illegal_no_ad_version"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkNoAdVersionKeepsTheFlagWhenTheServerIsDown() throws Exception {
		server.stop(0);
		server = null;
		sp.edit().putBoolean(RedeemCodeHandler.NO_AD_KEY, true).commit();
		RedeemCodeHandler.checkNoAdVersion(activity);
		// Runs the looper for two seconds with no stop condition, giving any late result time to
		// show up.
		await(() -> false, 2000);
		assertTrue(sp.getBoolean(RedeemCodeHandler.NO_AD_KEY, false));
		// A network failure leaves the flag unchanged and shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
