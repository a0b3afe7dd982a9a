/*
 * Checks turn order and parcelling in SsMultiplayerGame. Turns follow the recorded times: player 1
 * plays until it has a time, then player 2, and once both have times it is no longer player 2's
 * turn. A winner set after that hands the next turn back to player 1. The round trip writes the
 * game to a Parcel and reads it back through CREATOR, so every field has to be read in the order
 * it was written.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsMultiplayerGameTest {
	private static final SsUser FIRST = new SsUser(1001);
	private static final SsUser SECOND = new SsUser(2002);

	@Test
	public void playersTakeTurnsFirstPlayerFirst() {
		// New users with the same ids as FIRST and SECOND show that turns are matched by user id,
		// not by object.
		SsMultiplayerGame game = new SsMultiplayerGame(new SsUser(1001), new SsUser(2002));
		assertTrue(game.isUserTurn(FIRST));
		assertFalse(game.isUserTurn(SECOND));
		game.setPlayer1Time(40);
		assertFalse(game.isUserTurn(FIRST));
		assertTrue(game.isUserTurn(SECOND));
		assertEquals(40, game.getUserTime(FIRST));
		// The opponent of player 2 is player 1, id 1001.
		assertEquals(1001, (int) game.getUserOpponent(SECOND).getId());
		game.setPlayer2Time(35);
		assertFalse(game.isUserTurn(SECOND));

		assertNull(game.getWinner());
		game.setWinnerUserId(2002);
		assertEquals(2002, (int) game.getWinner().getId());
		assertTrue(game.isUserTurn(FIRST));
		assertFalse(game.isUserTurn(SECOND));
	}

	@Test
	public void survivesAParcelRoundTrip() {
		SsUser second = new SsUser(2002);
		second.setDisplayName("Bob");
		second.setFacebookUserId(123456789L);
		SsMultiplayerGame game = new SsMultiplayerGame(new SsUser(1001), second);
		game.setGameId(77);
		game.setStatus("active");
		game.setPlayer1Time(61);
		game.setNumberOfWins(4);
		game.setNumberOfLosses(1);
		game.setLastWinnerUserId(1001);
		game.setLastWinnerSeconds(50);
		game.setLastLoserSeconds(70);

		SsMultiplayerGame copy = Host.throughParcel(game, SsMultiplayerGame.CREATOR);

		assertEquals(77, copy.getGameId());
		assertEquals("active", copy.getStatus());
		assertEquals("Bob", copy.getPlayer2().getDisplayName());
		assertEquals(123456789L, copy.getPlayer2().getFacebookUserId());
		assertEquals(61, copy.getPlayer1Time());
		assertEquals(4, copy.getNumberOfWins());
		assertEquals(1, copy.getNumberOfLosses());
		assertEquals(1001, copy.getLastWinnerUserId());
		assertEquals(50, copy.getLastWinnerSeconds());
		assertEquals(70, copy.getLastLoserSeconds());
		// Only player 1 has a time, so on the copy it is still SECOND's turn, as on the original.
		assertTrue(copy.isUserTurn(SECOND));
	}
}
