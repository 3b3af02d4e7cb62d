/*
 * With no server started in this test, every one of the three RemoteAccess calls must come back as
 * a failure that is flagged as a network error and not as a refusal from a server.
 */
package com.dalranix.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

	@Test
	public void nothingListeningIsANetworkError() {
		NetResult<?>[] results = { RemoteAccess.loadAppConfig("adjustmp3speed"),
				RemoteAccess.checkRedeemCodeExist("adjustmp3speed"),
				RemoteAccess.validateRedeemCode("adjustmp3speed", "ABCD-1234") };
		for (NetResult<?> r : results) {
			assertFalse(r.isSuccess());
			assertTrue(r.isNetworkError());
		}
	}
}
