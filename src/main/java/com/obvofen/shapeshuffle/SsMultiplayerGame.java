/*
 * Holds the state of a two-player match: the two users, each player's finishing time, the winner's
 * id, a status string, win and loss counts, and figures from the previous game. A time or winner
 * id of zero means not yet set, and isUserTurn reads those zeros to decide whose move it is, with
 * player 1 playing first and player 2 second. Users are matched by comparing their getId() values
 * with equals. The object passes between Android components as a Parcelable, and writeToParcel and
 * the private Parcel constructor must use the same field order.
 */
package com.obvofen.shapeshuffle;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SsMultiplayerGame implements Parcelable {

	/**
	 * Zero in the game id, the two times and the winner id means not yet set, and isUserTurn and
	 * getWinner test for that zero.
	 */
	private int mGameId = 0;
	private int mPlayer1Time = 0;
	private int mPlayer2Time = 0;
	private int mWinnerId = 0;
	private int mNumWins = 0;
	private int mNumLosses = 0;
	private int mLastWinnerUserId = 0;
	private int mLastGameWinnerSeconds = 0;
	private int mLastGameLoserSeconds = 0;
	private String mStatus;
	private SsUser mSsUser1;
	private SsUser mSsUser2;
	private SsPuzzle mLatestPuzzle;
	private static String TAG = "SsMultiplayerGame";
	
	public SsMultiplayerGame(SsUser user1, SsUser user2) {
		mSsUser1 = user1;
		mSsUser2 = user2;
	}
	
	public String getStatus() {
	    return mStatus;
	}
	
	public void setStatus(String status) {
	    mStatus = status;
	}
	
	public SsUser getPlayer1() {
		return mSsUser1;
	}
	
	public SsUser getPlayer2() {
		return mSsUser2; 
	}
	
	/**
	 * Any user whose id differs from player 1's gets player 2's time, even a user who is in
	 * neither seat.
	 */
	public int getUserTime(SsUser user) {
		int time = ((user.getId().equals(mSsUser1.getId())) ? getPlayer1Time() : getPlayer2Time());
		return time;
	}
	
	/**
	 * Player 2's turn opens only after player 1 posts a nonzero time. Example: times 0 and 0 give
	 * player 1 the turn, times 42 and 0 give it to player 2, and times 42 and 37 give it to
	 * neither.
	 */
	public boolean isUserTurn(SsUser user) {
		// once there is a winner, only player 1 counts as having the turn
		if (mWinnerId != 0) {
			return (getPlayer1().getId().equals(user.getId()));
		} else {
			Log.i(TAG, "user id:" + user.getId());
			Log.i(TAG, "user1 id:" + getPlayer1().getId());
			Log.i(TAG, "user2 id:" + getPlayer2().getId());
	
			if (getPlayer1().getId().equals(user.getId())) {
				// player 1 goes first, so it is their turn until they have a time
				if (mPlayer1Time == 0) {
					return true;
				} else { 
					return false;
				}
			} else {
				// if player1 hasn't gone then we can't go
				if (mPlayer1Time == 0) {
					Log.i(TAG, "player 1 hasn't gone yet");
					return false;
				} else {
					Log.i(TAG, "player 1 has gone");
					// otherwise it comes down to whether player 2 has gone
					if (mPlayer2Time != 0) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
	}
	
	public void setPlayer1Time(int time) {
		mPlayer1Time = time;
	}
	
	public int getPlayer1Time() {
		return mPlayer1Time;
	}

	public void setPlayer2Time(int time) {
		mPlayer2Time = time;
	}
	
	public int getPlayer2Time() {
		return mPlayer2Time;
	}
	
	public void setWinnerUserId(int userId) {
		mWinnerId = userId;
	}
	
	/**
	 * Builds a new SsUser from the stored id alone rather than returning the player 1 or player 2
	 * object, and returns null while the winner id is zero.
	 */
	public SsUser getWinner() {
		return (mWinnerId != 0) ? new SsUser(Integer.valueOf(mWinnerId)):null;
	}
	
	public int getGameId() {
	    return mGameId;
	}
	
	public void setGameId(int gameId) {
	    mGameId = gameId;
	}
	
	/**
	 * Any user whose id differs from player 1's gets player 1 back as the opponent.
	 */
	public SsUser getUserOpponent(SsUser user) {
		return getPlayer1().getId().equals(user.getId()) ? getPlayer2() : getPlayer1();
	}
	
	public SsPuzzle getLatestPuzzle() {
	    return mLatestPuzzle;
	}
	
	public void setLatestPuzzle(SsPuzzle ssPuzzle) {
	    mLatestPuzzle = ssPuzzle;
	}
	
	public void setNumberOfWins(int numberOfWins) {
	    mNumWins = numberOfWins;
	}
	
	public int getNumberOfWins() {
	    return mNumWins;
	}
	
	public void setNumberOfLosses(int numberOfLosses) {
	    mNumLosses = numberOfLosses;
	}
	
	public int getNumberOfLosses() {
	    return mNumLosses;
	}
	public void setLastWinnerUserId(int winnerUserId) {
	    mLastWinnerUserId = winnerUserId;
	}
	public int getLastWinnerUserId() {
	    return mLastWinnerUserId;
	}
    public void setLastWinnerSeconds(int winnerSeconds) {
        mLastGameWinnerSeconds = winnerSeconds;
    }
    public int getLastWinnerSeconds() {
        return mLastGameWinnerSeconds;
    }
    public void setLastLoserSeconds(int loserSeconds) {
        mLastGameLoserSeconds = loserSeconds;
    } 
    public int getLastLoserSeconds() {
        return mLastGameLoserSeconds;
    } 
	
    public static final Parcelable.Creator<SsMultiplayerGame> CREATOR
    = new Parcelable.Creator<SsMultiplayerGame>() {
	@Override
	public SsMultiplayerGame createFromParcel(Parcel in) {
	    return new SsMultiplayerGame(in);
	}
	
	@Override
	public SsMultiplayerGame[] newArray(int size) {
	    return new SsMultiplayerGame[size]; 
	}
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order here must match the Parcel constructor exactly, and both users are
		// written inline through their own writeToParcel.
		out.writeInt(mGameId);
		out.writeString(mStatus);
		mSsUser1.writeToParcel(out, flags);
		out.writeInt(mPlayer1Time);
		mSsUser2.writeToParcel(out, flags);
		out.writeInt(mPlayer2Time);
		out.writeInt(mWinnerId);
		out.writeInt(mNumWins);
		out.writeInt(mNumLosses);
		out.writeInt(mLastWinnerUserId);
		out.writeInt(mLastGameWinnerSeconds);
		out.writeInt(mLastGameLoserSeconds);
	}
	
    /**
     * Reads in the order writeToParcel wrote, and each SsUser(in) consumes its own fields before
     * the next int is read.
     */
    private SsMultiplayerGame(Parcel in) {
	mGameId = in.readInt();
    	mStatus = in.readString();
    	mSsUser1 = new SsUser(in);
    	mPlayer1Time = in.readInt();
    	mSsUser2 = new SsUser(in);
    	mPlayer2Time = in.readInt();
    	mWinnerId = in.readInt();
    	mNumWins = in.readInt();
    	mNumLosses = in.readInt();
    	mLastWinnerUserId = in.readInt();
    	mLastGameWinnerSeconds = in.readInt();
    	mLastGameLoserSeconds = in.readInt();
    }
}
