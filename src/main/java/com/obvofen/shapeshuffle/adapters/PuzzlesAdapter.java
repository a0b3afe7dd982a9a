/*
 * Binds the puzzle tiles of one set from a database cursor, with no tutorial tile, so the cursor
 * position is the grid position. newView inflates a tile and binds it at once. bindView reads the
 * set's highwater value from shared preferences on every bind, then derives the locked and solved
 * state of the row.
 */
package com.obvofen.shapeshuffle.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.SsPuzzleSet;

public class PuzzlesAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private int mPuzzleSetId;

    public PuzzlesAdapter(Context context, Cursor cursor, int flags, int puzzleSetId) {
        super(context, cursor, flags);
        mInflater = LayoutInflater.from(context);
        mActivity = (Activity) context;
        mPuzzleSetId = puzzleSetId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String prefName = SsPuzzleSet.PUZZLE_SET_HIGHWATER_IDX + mPuzzleSetId;
        // Cursor row 0 is puzzle 1; with highwater 2, rows 0 and 1 are unlocked and row 2 is
        // locked.
        int gridPosition = cursor.getPosition();

        Log.d("PuzzlesAdapter", "cursor pos: " + cursor.getPosition());
        int highwaterPuzzleId = mActivity
                .getSharedPreferences(SsPuzzleSet.PUZZLE_SET_HIGHWATER_PREFS, Context.MODE_PRIVATE)
                .getInt(prefName, 1);

        int puzzleId = cursor.getInt(cursor.getColumnIndex("puzzle_id"));
        int puzzleSetId = cursor.getInt(cursor.getColumnIndex("puzzle_set_id"));
        int solveTime = cursor.getInt(cursor.getColumnIndex("solve_time"));
        boolean locked = (gridPosition+1 > highwaterPuzzleId);



        TextView tv = (TextView)view.findViewById(R.id.puzzleNumber);
        tv.setText(String.valueOf(gridPosition+1));
        tv.setTag(puzzleId);

        // Both branches set a colour, so a reused view never keeps the previous row's colour.
        if (!locked)
            tv.setTextColor(Color.parseColor("#FF5E5E"));
        else
            tv.setTextColor(Color.parseColor("#9E9E9E"));

        ImageView puzzleImage = (ImageView) view.findViewById(R.id.puzzleImage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) puzzleImage.getLayoutParams();
        int puzzleHeight = params.height;

        // A solved, unlocked puzzle shows its solution bitmap, sized square to the image's layout
        // height; every other case clears the image.
        puzzleImage
                .setImageBitmap(solveTime > 0 && !locked ?
                        SsPuzzle.getPuzzle(puzzleSetId, puzzleId, context).getSolution().getCachedBitmap(context, puzzleHeight, puzzleHeight)
                        : null);


        // The lock icon marks unsolved locked puzzles and the question icon unsolved unlocked
        // ones; solved puzzles show neither icon.
        ImageView lockedImg = (ImageView) view.findViewById(R.id.puzzleLocked);
        lockedImg.setVisibility((solveTime <= 0 && locked) ? View.VISIBLE : View.INVISIBLE);
        ImageView questionImg = (ImageView) view.findViewById(R.id.puzzleQuestion);
        questionImg.setVisibility((solveTime <= 0 && !locked) ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflate a new view and return it
        View v = mInflater.inflate(R.layout.puzzle_grid_item, parent, false);

        bindView(v, context, cursor);

        return v;
    }
}
