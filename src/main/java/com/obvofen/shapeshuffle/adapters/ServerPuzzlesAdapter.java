/*
 * Lays out a list of SsPuzzle objects as grid tiles, each showing the puzzle's solution bitmap at
 * 50dp square. Views are recycled through a ViewHolder stored in each tile's tag, so the child
 * lookups run once per inflated view.
 */
package com.obvofen.shapeshuffle.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzle;
import com.obvofen.shapeshuffle.UiUtil;

import java.util.ArrayList;

public class ServerPuzzlesAdapter extends ArrayAdapter<SsPuzzle> {

    private Context mContext;
    private ArrayList<SsPuzzle> mPuzzles;
    private static String TAG = "PuzzlesAdapter";


    public ServerPuzzlesAdapter (Context context, int resource, ArrayList<SsPuzzle> puzzles) {

        super(context, resource, puzzles);
        mContext = context;
        mPuzzles = puzzles;

    }

    @Override
    public int getCount() {


        int count;

        // A null list counts as empty, so the grid shows no tiles instead of failing.
        if (mPuzzles != null) {
            Log.d("ServerPuzzlesAdapter", "count = " + mPuzzles.size());

            count = mPuzzles.size();
    }
        else {
            Log.d("ServerPuzzlesAdapter", "count = no puzzles");

            count = 0;
        }

        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // if its not already inflated, inflate
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.puzzle_grid_item, null);
            holder = new ViewHolder();

            holder.puzzleName = (TextView) convertView.findViewById(R.id.puzzleName);
            holder.imageView = (ImageView) convertView.findViewById(R.id.puzzleImage);


            convertView.setTag(holder);

        } else {
            Log.d(TAG, "used cached view");
            holder = (ViewHolder) convertView.getTag();

        }

        SsPuzzle puzzle = mPuzzles.get(position);

        // A null entry leaves the image as it was after any earlier bind of this view.
        if (puzzle != null) {
            Log.i(TAG, "puzzle id = " + puzzle.getId());

            // The 50dp size is converted to pixels for the current screen density and used for
            // both width and height.
            holder.imageView.setImageBitmap (puzzle.getSolution().getCachedBitmap(mContext, UiUtil.dpToPixels(mContext, 50), UiUtil.dpToPixels(mContext, 50)));
        }

        return convertView;
    }


    private class ViewHolder {
        public ImageView imageView;
        public TextView  puzzleName;
    }

}
