/*
 * Sorts multiplayer games for the signed-in user into two lists and shows them as an expandable
 * list of at most two groups. A game goes to the active list only when it is active and the user's
 * turn. An active game waiting on the opponent goes to the front of the pending list, and every
 * other status goes to its end. The group calls resolve group 0 to the active list, or to the
 * pending list when there are no active games, so an empty section never gets a header. Each child
 * row is filled from the game's status, whose turn it is and the last result.
 */
package com.obvofen.shapeshuffle.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obvofen.shapeshuffle.LoginUser;
import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsMultiplayerGame;
import com.obvofen.shapeshuffle.SsUser;
import com.obvofen.shapeshuffle.URLImageView;

import java.util.ArrayList;

public class MultiplayerGamesAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private ArrayList<SsMultiplayerGame> mActiveGames;
	private ArrayList<SsMultiplayerGame> mPendingGames;

	public MultiplayerGamesAdapter(Context context) {
		mContext = context;
		mActiveGames = new ArrayList<SsMultiplayerGame>();
		mPendingGames = new ArrayList<SsMultiplayerGame>();
	}

	/**
	 * Sorts by status and turn at insertion time only. A game whose turn later changes stays in
	 * the list it was added to until acceptGame or removeActiveGame moves it.
	 */
	public void addGame(SsMultiplayerGame game) {
		LoginUser loginUser = LoginUser.getInstance(mContext);
		if (game.getStatus().equals("active")) {
			if (game.isUserTurn(loginUser))
				mActiveGames.add(game);
			else mPendingGames.add(0, game);
		}
		else
			mPendingGames.add(game);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Both groups are backed directly by the two lists, so the child at a position is just the
		// list element.
		ArrayList<SsMultiplayerGame> children = (ArrayList<SsMultiplayerGame>) getGroup(groupPosition);
		return children != null ? children.get(childPosition) : null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		SsMultiplayerGame game = (SsMultiplayerGame) getChild(groupPosition, childPosition);
		// The game id doubles as the row id, which hasStableIds relies on.
		return game.getGameId();
	}

	/**
	 * Caches the row's sub-views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView mOpponentName;
		URLImageView mOpponentPic;
		TextView mCallToAction;
		TextView mHeadToHead;
		TextView mLastGameLabel;
		TextView mLastGame;
		TextView mLastGameTime;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.multiplayer_game_opponent, null);

			holder = new ViewHolder();
			holder.mOpponentName = (TextView) convertView.findViewById(R.id.opponentName);
			holder.mOpponentPic = (URLImageView) convertView.findViewById(R.id.opponentPicture);
			holder.mCallToAction = (TextView) convertView.findViewById(R.id.opponentCallToAction);
			holder.mHeadToHead = (TextView) convertView.findViewById(R.id.headToHeadRecord);
			holder.mLastGame = (TextView) convertView.findViewById(R.id.lastGame);
			holder.mLastGameTime = (TextView) convertView.findViewById(R.id.lastGameTime);
			holder.mLastGameLabel = (TextView) convertView.findViewById(R.id.lastGameLabel);

			convertView.setTag(holder);
		}
		else {
			// A recycled row may still hold another game's visibility settings, so they are reset
			// before rebinding.
			holder = (ViewHolder) convertView.getTag();
			holder.mLastGameLabel.setVisibility(View.INVISIBLE);
			holder.mLastGame.setVisibility(View.VISIBLE);
			holder.mLastGameTime.setVisibility(View.VISIBLE);
			holder.mHeadToHead.setVisibility(View.VISIBLE);
		}

		SsMultiplayerGame game = (SsMultiplayerGame) getChild(groupPosition, childPosition);
		LoginUser currentUser = LoginUser.getInstance(mContext);
		SsUser currentOpponent = game.getUserOpponent(currentUser);
		holder.mOpponentName.setText(currentOpponent.getDisplayName());
		holder.mHeadToHead.setText(""+game.getNumberOfWins()+" - "+game.getNumberOfLosses());
		holder.mCallToAction.setVisibility(View.VISIBLE);

		String status = game.getStatus();
		// All three last-game views start hidden. Each branch below shows only the ones that
		// apply.
		holder.mLastGameLabel.setVisibility(View.GONE);
		holder.mLastGame.setVisibility(View.GONE);
		holder.mLastGameTime.setVisibility(View.GONE);
		if (status.equals("active")) { //  players are active
			if (game.isUserTurn(currentUser)) { // user's turn
				if (game.getLastWinnerUserId() != 0) { // previous game was played
					if (game.getLastWinnerUserId() == currentUser.getId()) { // user won last game
						holder.mLastGame.setVisibility(View.VISIBLE);
						holder.mLastGame.setText(R.string.you_won);
						holder.mLastGame.setTextColor(Color.parseColor("#66CC00"));
						holder.mLastGameTime.setVisibility(View.VISIBLE);
						// The user's own time is always listed first. A winner time of 95 and a
						// loser time of 130 give "01:35-02:10" here, and the lost branch swaps the
						// order.
						holder.mLastGameTime.setText(""+getElapsedTimeStr(game.getLastWinnerSeconds())+"-"+getElapsedTimeStr(game.getLastLoserSeconds()));
					}
					else { // user lost last game
						holder.mLastGame.setVisibility(View.VISIBLE);
						holder.mLastGame.setText(R.string.you_lost);
						holder.mLastGame.setTextColor(Color.parseColor("#FF0000"));
						holder.mLastGameTime.setVisibility(View.VISIBLE);
						holder.mLastGameTime.setText(""+getElapsedTimeStr(game.getLastLoserSeconds())+"-"+getElapsedTimeStr(game.getLastWinnerSeconds()));
					}
				}
				holder.mCallToAction.setText("Play");
			}
			else { // opponent's turn
				// A time of zero is read as the user not having played the current round yet, so
				// nothing is shown.
				int playerTime = game.getUserTime(currentUser);
				if (playerTime != 0) { // user has already played
					holder.mLastGameLabel.setVisibility(View.VISIBLE);
					holder.mLastGameLabel.setText(R.string.current_label);
					holder.mLastGame.setVisibility(View.VISIBLE);
					holder.mLastGame.setText(R.string.your_time);
					holder.mLastGameTime.setVisibility(View.VISIBLE);
					holder.mLastGameTime.setText(getElapsedTimeStr(playerTime));
				}
				holder.mCallToAction.setText("Wait");
			}
		}
		else if (status.equals("pending")) { // waiting for opponent to accept challenge
			// The head-to-head slot is reused for a waiting message, replacing the win-loss text
			// set above.
			holder.mHeadToHead.setText(R.string.waiting_accept);
			// The user is the challenger when they are player 1, so there is nothing for them to
			// act on.
			if (game.getPlayer1().getId().equals(currentUser.getId())) // user issued a challenge
				holder.mCallToAction.setVisibility(View.INVISIBLE);
			else
				holder.mCallToAction.setText("Accept");
		}
		else if (status.equals("waiting")) // no action for waiting games
			holder.mCallToAction.setText("");
		else if (status.equals("closed"))
			holder.mCallToAction.setText("Invite");

		// The picture address is built from the opponent's external user id.
		holder.mOpponentPic.setImageURL("https://graph.facebook.com/"+currentOpponent.getFacebookUserId()+"/picture?type=square");

		return convertView;
	}

	/**
	 * Splits a second count into zero-padded minutes and seconds. For example, 125 becomes 2
	 * minutes and 5 seconds, formatted as "02:05".
	 */
	private String getElapsedTimeStr(int seconds) {
		int minutes = seconds/60;
		seconds = seconds % 60;
		return String.format("%02d:%02d",minutes,seconds);
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<SsMultiplayerGame> children = (ArrayList<SsMultiplayerGame>) getGroup(groupPosition);
		return children != null ? children.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		// With only pending games, getGroupCount is 1 and group 0 maps to the pending list. With
		// both lists filled, group 0 is active and group 1 is pending. Any other position gives
		// null, and the callers above treat that as no children.
		return groupPosition == 1
				? mPendingGames
				: groupPosition == 0
					? mActiveGames.isEmpty() ? mPendingGames : mActiveGames
					: null;
	}

	/**
	 * Counts only non-empty lists, which gives 0, 1 or 2 groups and matches the mapping in
	 * getGroup.
	 */
	public int getGroupCount() {
		int count = 0;
		if (!mActiveGames.isEmpty())
			++count;
		if (!mPendingGames.isEmpty())
			++count;
		return count;
	}

	public long getGroupId(int groupPosition) { return groupPosition; }


	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new header view is inflated on every call and the recycled view is not used.
		convertView = inflater.inflate(R.layout.multiplayer_game_opponent_header, null);

		TextView headerTitle = (TextView) convertView.findViewById(R.id.sectionHeaderTitle); 

		// Set header title
		if (groupPosition == 1) // pending challenges category
			headerTitle.setText("Pending");

		// Picks the title with the same rule getGroup uses for position 0, so the header always
		// matches the list shown under it.
		if (groupPosition == 0) // first category
			if (mActiveGames.isEmpty()) // no active games, use pending games
				headerTitle.setText("Pending");
			else // use active game header
				headerTitle.setText("Active");

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// return null if no active game has this id
	public SsMultiplayerGame getActiveGameById(int gameId) {
		for (int i = 0; i < mActiveGames.size(); ++i) {
			SsMultiplayerGame game = mActiveGames.get(i);
			if (game.getGameId() == gameId)
				return game;
		}
		return null;
	}

	public void acceptGame(int gameId) {
		// Only the first pending game with a matching id is moved, and it goes to the end of the
		// active list.
		for (int i = 0; i < mPendingGames.size(); ++i) {
			SsMultiplayerGame game = mPendingGames.get(i);
			if (game.getGameId() == gameId) {
				// remove game from pending and add it to active
				mPendingGames.remove(i);
				mActiveGames.add(game);
				break;
			}
		}
	}

	public void removeActiveGame(int gameId) {
		for (int i = 0; i < mActiveGames.size(); ++i) {
			SsMultiplayerGame game = mActiveGames.get(i);
			if (game.getGameId() == gameId) {
				mActiveGames.remove(i);
				// Refreshes the list right away, because the emptied active list can change the
				// group count and which list group 0 shows.
				notifyDataSetChanged();
				break;
			}
		}
	}
}
