/*
 * Shows a store grid of premium puzzle sets and sells them through in-app billing. onCreate joins
 * the billing public key from four string resources, starts IabHelper setup and, on success,
 * queries the inventory. Only when that query succeeds is the inventory stored and the grid
 * adapter built, which matters because the adapter reads mInventory while it is being constructed.
 * The adapter loads each premium set from the database, records purchases the inventory already
 * holds, and fills each cell with image, title, difficulty badge and a buy button that starts the
 * purchase flow. onActivityResult hands billing results to the helper, and onDestroy disposes it.
 */
package com.obvofen.shapeshuffle.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvofen.shapeshuffle.R;
import com.obvofen.shapeshuffle.SsPuzzleSet;
import com.obvofen.shapeshuffle.SsPuzzleSetRecord;
import com.obvofen.shapeshuffle.UiUtil;
import com.obvofen.util.IabHelper;
import com.obvofen.util.IabResult;
import com.obvofen.util.Inventory;
import com.obvofen.util.Purchase;

import java.util.Hashtable;

public class StoreActivity extends FragmentActivity {
    private static String TAG = "StoreActivity";
    private GridView mPuzzleSetGridView;
    private ArrayAdapter<Integer> mPuzzleSetAdapter;
    /**
     * Set by the inventory callback just before initializeStoreView runs; the adapter constructor
     * depends on it already holding the query result.
     */
    private Inventory mInventory;
    private IabHelper mHelper;

    /**
     * On failure only a toast is shown and the grid is never filled; on success the inventory is
     * kept and the store view is built.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (result.isFailure()) {
                Toast.makeText(StoreActivity.this, R.string.shape_store_unavailable, Toast.LENGTH_LONG).show();
            } else {
                mInventory = inventory;
                initializeStoreView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        ImageButton ib = (ImageButton) this.findViewById(R.id.backButton);
        // Resource 0 removes the button's default background so only its image shows.
        ib.setBackgroundResource(0);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // construct base64-encoded public key
        Resources res = getResources();

        // The four parts are joined in order with no separators.
        String base64EncodedPublicKey = String.format("%s%s%s%s",
                res.getString(R.string.key_one),
                res.getString(R.string.key_two),
                res.getString(R.string.key_three),
                res.getString(R.string.key_four));

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup finishes asynchronously; if it fails, no inventory query runs and the store view
        // is never built.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    private void initializeStoreView() {
        // Resource id 0 is passed because getView inflates its own item layout instead of using a
        // text view resource.
        mPuzzleSetAdapter = new PuzzleSetArrayAdapter(this, 0, SsPuzzleSet.sPremiumPuzzleSetIds);
        mPuzzleSetGridView = (GridView)this.findViewById(R.id.puzzleSetGrid);
        mPuzzleSetGridView.setAdapter(mPuzzleSetAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose releases the billing helper, and nulling the field keeps it from being used
        // after destroy.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper takes the results of its own purchase flow; anything it does not handle falls
        // through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class PuzzleSetArrayAdapter extends ArrayAdapter<Integer> {
        private Context mContext;
        private Integer[] mPuzzleSetIds;
        /**
         * Maps ratings 1 to 3 to badge drawable ids, resolved by name in the constructor.
         */
        private Hashtable<Integer, Integer> mRatingIds = new Hashtable<Integer, Integer>();
        private Hashtable<Integer, SsPuzzleSet> mPuzzleSets = new Hashtable<Integer, SsPuzzleSet>();
        /**
         * Indexed directly by rating, so slot 0 is a placeholder and ratings 1, 2 and 3 select the
         * easy, medium and hard labels.
         */
        private Integer[] mDifficultyNames = { 0,
                R.string.puzzleset_difficulty_easy,
                R.string.puzzleset_difficulty_medium,
                R.string.puzzleset_difficulty_hard };
        /**
         * Badge widths in dp, indexed the same way; for example rating 2 gives 116 dp, which
         * getView converts to pixels.
         */
        private Integer[] mDifficultyDps =   { 0, 76, 116, 92};

        public PuzzleSetArrayAdapter(Context context, int textViewResourceId, Integer[] objects) {
            super(context, textViewResourceId, objects);
            this.mContext = context;
            this.mPuzzleSetIds = objects;
            SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(context);

            //load up all the puzzlesets we can
            for (int i=0;i<objects.length;i++) {
                int puzzleSetId = mPuzzleSetIds[i];
                SsPuzzleSet puzzleSet = new SsPuzzleSet(puzzleSetId);
                puzzleSet.loadFromDatabase(StoreActivity.this);
                String productId = puzzleSet.getProductId();
                // Only premium sets not yet marked purchased are checked against the billing
                // inventory; a match is written to the purchase record, restoring purchases the
                // inventory reports.
                if (puzzleSet.isPremiumSet() && !puzzleSet.isPurchased()) {
                    if (mInventory.hasPurchase(productId)){
                        puzzleSetRecord.setPurchased(puzzleSetId);
                    }
                }

                // Keyed by id so getView and the buy callback can look the set up; a repeated id
                // would replace the earlier entry.
                mPuzzleSets.put(puzzleSetId, puzzleSet);
            }

            Resources res = context.getResources();
            String packageName = context.getPackageName();

            for (int i=1;i<=3;i++) {
                String puzzleSetRating = String.format("tab_puzzleset_rating_%02d_flip", i); //e.g. "tab_puzzleset_rating_01_flip"
                // getIdentifier returns 0 when no drawable has that name.
                int id = res.getIdentifier(puzzleSetRating, "drawable", packageName);
                mRatingIds.put(i, id);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PuzzleSetArrayAdapter.ViewHolder viewHolder;
            // A new cell is inflated once and its child views are cached in a holder on its tag;
            // recycled cells reuse that holder without searching the layout again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.puzzleset_store_item, parent, false);
                viewHolder = new PuzzleSetArrayAdapter.ViewHolder();
                viewHolder.puzzleSetBtn = (ImageView)convertView.findViewById(R.id.puzzleSetBtn);
                viewHolder.puzzleSetTitle = (ImageView)convertView.findViewById(R.id.puzzleSetTitle);
                viewHolder.puzzleSetRating = (TextView)convertView.findViewById(R.id.puzzleSetRating);
                viewHolder.puzzleBuy = (TextView)convertView.findViewById(R.id.puzzleBuy);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PuzzleSetArrayAdapter.ViewHolder)convertView.getTag();
            }

            //set the image and title
            int puzzleSetId = mPuzzleSetIds[position];
            SsPuzzleSet puzzleSet = mPuzzleSets.get(puzzleSetId);
            viewHolder.puzzleSetBtn.setBackgroundResource(puzzleSet.getMainImageResourceId());
            // Both views carry the set id so the click listener can tell which set was tapped,
            // whatever position the recycled cell now shows.
            viewHolder.puzzleSetBtn.setTag(puzzleSetId);
            viewHolder.puzzleBuy.setTag(puzzleSetId);
            viewHolder.puzzleSetBtn.setSelected(false);
            viewHolder.puzzleSetTitle.setImageResource(puzzleSet.getSmallTitleResourceId());

            //hook up the rating bar too
            int rating = puzzleSet.getRating();
            // A rating outside 1 to 3 has no entry, so the badge is left unchanged for that cell.
            Integer id = mRatingIds.get(rating);
            if (id != null) {
                viewHolder.puzzleSetRating.setBackgroundResource(id);
                viewHolder.puzzleSetRating.setText(mDifficultyNames[rating]);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.puzzleSetRating.getLayoutParams();
                params.width = UiUtil.dpToPixels(mContext, mDifficultyDps[rating]);
                viewHolder.puzzleSetRating.setLayoutParams(params);
            }

            //hook up the PUZZLE BUY logic
            if (puzzleSet.isPurchased()) {
                viewHolder.puzzleBuy.setText("BOUGHT");
            } else {
                viewHolder.puzzleBuy.setText("BUY");
                viewHolder.puzzleBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id comes from the tapped view's tag, not from the position captured
                        // when the cell was drawn.
                        int puzzleSetId = (Integer) v.getTag();
                        String productId = mPuzzleSets.get(puzzleSetId).getProductId();

                        // Launches the billing purchase flow for the set's product; the listener
                        // below reports the outcome.
                        mHelper.launchPurchaseFlow(StoreActivity.this,
                                productId, 1,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                    Log.d(TAG, String.format("%d", result.getResponse()));
                                    Log.d(TAG, "PuzzleSetId:" + puzzleSetId);
                                    String specificMessage = "";
                                    int responseCode = result.getResponse();
                                    // A response code of 7 is handled the same as success: the
                                    // purchase is saved to the record, the in-memory set is marked
                                    // bought, a toast confirms it and notifyDataSetChanged redraws
                                    // the cell as BOUGHT.
                                    if(result.isSuccess() || responseCode == 7) {
                                        Log.d(TAG, "PuzzleSetId Purchased: " + puzzleSetId);
                                        SsPuzzleSetRecord puzzleSetRecord = new SsPuzzleSetRecord(StoreActivity.this);
                                        puzzleSetRecord.setPurchased(puzzleSetId);
                                        mPuzzleSets.get(puzzleSetId).setPurchased(1);
                                        specificMessage = getResources().getString(R.string.shape_store_purchase_succeeded);
                                        Toast.makeText(StoreActivity.this, String.format("%s.", specificMessage), Toast.LENGTH_LONG).show();
                                        notifyDataSetChanged();
                                    } else {
                                        // Codes -1003 and -1005 choose their own message strings
                                        // and any other code uses the general error; the toast
                                        // then reads as the failure text, a period, and that
                                        // reason.
                                        switch (responseCode) {
                                            case -1003:
                                                specificMessage = getResources().getString(R.string.shape_store_verification_failed);
                                                break;
                                            case -1005:
                                                specificMessage = getResources().getString(R.string.shape_store_user_cancelled);
                                                break;
                                            default:
                                                specificMessage = getResources().getString(R.string.shape_store_general_error);
                                                break;
                                        }
                                        String failureMessage = getResources().getString(R.string.shape_store_purchase_failed);
                                        Toast.makeText(StoreActivity.this, String.format("%s. %s.", failureMessage, specificMessage), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, "");
                    }
                });
            }

            return convertView;
        }

        /**
         * Caches the four child views of one grid cell so getView does not repeat the findViewById
         * calls.
         */
        private class ViewHolder {
            ImageView puzzleSetBtn;
            ImageView puzzleSetTitle;
            TextView puzzleSetRating;
            TextView puzzleBuy;
        }
    }
}
