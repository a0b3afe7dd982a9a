/*
 * Runs SsWebservice against the local GameServer that Host starts before each test. request gives
 * the service an intent holding the parameters and a ResultReceiver, then calls onHandleIntent
 * directly, so the answer is in mCode and mResult before request returns. GameServer.RECEIVED then
 * shows the path and query that each call reached.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import gameserver.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsWebserviceTest {
	private int mCode;
	private Bundle mResult;

	@Before
	public void setUp() throws Exception {
		Host.startGameServer();
	}

	private void request(Bundle params) {
		// mCode is reset to -1, so a request that sends no answer can be told apart from one that
		// answers with code 0.
		mCode = -1;
		Intent intent = new Intent().putExtra(SsWebservice.EXTRA_PARAMS, params)
				.putExtra(SsWebservice.EXTRA_RESULT_RECEIVER, new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						mCode = resultCode;
						mResult = resultData;
					}
				});
		Robolectric.buildService(SsWebservice.class, intent).create().get().onHandleIntent(intent);
	}

	private static Bundle params(String serviceName) {
		Bundle params = new Bundle();
		params.putString(SsWebservice.EXTRA_SERVICE_NAME, serviceName);
		return params;
	}

	@Test
	public void eachServiceGoesToItsPathWithItsParameters() {
		// Each service name is paired with the path the server must see; an unknown name goes to
		// the root path.
		String[][] paths = { { "puzzleSetPuzzles", "/puzzleset/puzzles" }, { "puzzleSetAddPuzzle", "/puzzleset/addpuzzle" },
				{ "puzzleEdit", "/puzzle/edit" }, { "puzzleDelete", "/puzzle/delete" }, { "authLogin", "/auth/login" },
				{ "userFacebookFriends", "/user/facebookfriends" }, { "userOpponents", "/user/opponents" },
				{ "userCreateGame", "/user/creategame" }, { "userJoinRandomGame", "/user/joinrandomgame" },
				{ "userAcceptGame", "/user/acceptgame" }, { "userRejectGame", "/user/rejectgame" },
				{ "gameCreateTurn", "/game/createturn" }, { "userAddPuzzleStats", "/user/addpuzzlestats" },
				{ "noSuchService", "/" } };
		for (String[] path : paths) {
			Bundle params = params(path[0]);
			params.putInt("puzzleId", 42);
			params.putString("tileColors", "1F9400,FF6FF2");
			// The expected query holds only puzzleId and tileColors, so both the null parameter
			// and the service name are left out of it.
			params.putString("facebookAccessToken", null);
			request(params);

			List<Map<String, String>> received = GameServer.RECEIVED.get(path[1]);
			// The last query recorded for the path belongs to this request.
			Map<String, String> query = received.get(received.size() - 1);
			assertEquals(path[0], Map.of("puzzleId", "42", "tileColors", "1F9400,FF6FF2"), query);
			// The answer bundle carries the request's parameters back, including the service name
			// and puzzleId.
			assertEquals(path[0], mResult.getString(SsWebservice.EXTRA_SERVICE_NAME));
			assertEquals(42, mResult.getInt("puzzleId"));
		}
		// Only the last code is checked: noSuchService on the root path gets 404 from the server.
		assertEquals(404, mCode);
	}

	@Test
	public void answersWithTheServersCodeAndBody() {
		Bundle params = params("puzzleSetPuzzles");
		params.putInt("puzzleSetId", 8);
		request(params);
		assertEquals(200, mCode);
		// REST_RESULT holds the response body as text; set 8 is one the server returns.
		assertTrue(mResult.getString(SsWebservice.REST_RESULT).contains("\"name\": \"Corners\""));

		params = params("puzzleSetPuzzles");
		params.putInt("puzzleSetId", 99);
		request(params);
		// An unknown set id passes the server's 404 through as the code.
		assertEquals(404, mCode);
	}

	@Test
	public void aFailedRequestAnswersCodeZeroWithNoBundle() throws Exception {
		// mResult is set to a bundle first, so the null check below shows the service sent null
		// rather than leaving it untouched.
		GameServer.stop();
		try {
			mResult = new Bundle();
			request(params("authLogin"));
			assertEquals(0, mCode);
			assertNull(mResult);
		} finally {
			// Restarting in finally keeps the server up for the check below, even when an
			// assertion fails.
			Host.startGameServer();
		}
		request(params("authLogin"));
		// With the server running again, the code is no longer 0.
		assertFalse(mCode == 0);
	}
}
