/*
 * Supplies the tiles of one puzzle set's grid, reading each puzzle's row from a database cursor
 * and its unlock limit from shared preferences. Set 1 gets a tutorial tile ahead of the cursor
 * rows, so its other positions read the cursor one row back. Each tile's look comes from two
 * facts: whether solve_time is above zero, and whether its 1-based number exceeds the stored
 * highwater value.
 */
package com.obvofen.shapeshuffle.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleSet;

public class PuzzleSetPuzzlesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private int mPuzzleSetId;
    private Cursor mCursor;

    public PuzzleSetPuzzlesAdapter(Context context, Cursor cursor, int puzzleSetId) {
        mInflater = LayoutInflater.from(context);
        // The context must be an Activity or this cast fails; it is later used for shared
        // preferences and bitmap loading.
        mActivity = (Activity) context;
        mPuzzleSetId = puzzleSetId;
        mCursor = cursor;
    }

    public int getCount() {
        int numPuzzles = mCursor.getCount();
        // Puzzle set 1 has an extra tutorial entry at position 0
        if (mPuzzleSetId == 1)
            numPuzzles++;

        return numPuzzles;
    }

    /**
     * Only swaps the reference; getCount and getView read from the new cursor on their next call.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh tile is inflated on every call, so a locked tile keeps the layout's default text
        // colour rather than a colour from an earlier bind.
        View v = mInflater.inflate(R.layout.puzzle_grid_item, parent, false);

        if (mPuzzleSetId == 1 && position == 0) {

            ImageView puzzleImage = (ImageView) v.findViewById(R.id.puzzleImage);
            puzzleImage.setImageResource(R.drawable.ic_tutorial);

            TextView tv = (TextView)v.findViewById(R.id.puzzleNumber);
            tv.setText(R.string.puzzle_tutorial);

        } else {
            int gridPosition = position;
            if (mPuzzleSetId == 1) {
                // In set 1, grid position 5 reads cursor row 4 and is labelled 5.
                gridPosition--;
            }


            mCursor.moveToPosition(gridPosition);


            // Each set has its own highwater key in the same preferences file.
            String prefName = SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + mPuzzleSetId;
            int highwaterPuzzleId = mActivity
                    .getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE)
                    .getInt(prefName, 1);

            int puzzleId = mCursor.getInt(mCursor.getColumnIndex("puzzle_id"));
            int puzzleSetId = mCursor.getInt(mCursor.getColumnIndex("puzzle_set_id"));
            int solveTime = mCursor.getInt(mCursor.getColumnIndex("solve_time"));
            // Example: with highwater 3, row 2 is puzzle 3 and open while row 3 is puzzle 4 and
            // locked; with no stored value the default of 1 leaves only the first puzzle open.
            boolean locked = (gridPosition+1 > highwaterPuzzleId);


            TextView tv = (TextView)v.findViewById(R.id.puzzleNumber);
            tv.setText(String.valueOf(gridPosition+1));
            tv.setTag(puzzleId);

            if (!locked)
                tv.setTextColor(Color.parseColor("#029CCF"));

            ImageView puzzleImage = (ImageView) v.findViewById(R.id.puzzleImage);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) puzzleImage.getLayoutParams();
            int puzzleHeight = params.height;

            // Only a solved, unlocked puzzle shows its solution, requested as a square whose sides
            // equal the image's layout height.
            puzzleImage
                    .setImageBitmap(solveTime > 0 && !locked ?
                    SsPuzzle.getPuzzle(puzzleSetId, puzzleId, mActivity).getSolution().getCachedBitmap(mActivity, puzzleHeight, puzzleHeight)
                    : null);


            // Unsolved locked tiles show the lock and unsolved open tiles the question mark; a
            // solved but locked tile shows neither and no image.
            ImageView lockedImg = (ImageView) v.findViewById(R.id.puzzleLocked);
            lockedImg.setVisibility((solveTime <= 0 && locked) ? View.VISIBLE : View.INVISIBLE);
            ImageView questionImg = (ImageView) v.findViewById(R.id.puzzleQuestion);
            questionImg.setVisibility((solveTime <= 0 && !locked) ? View.VISIBLE : View.INVISIBLE);

        }

        return v;
    }
}
