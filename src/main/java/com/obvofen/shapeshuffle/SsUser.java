/*
 * Holds a user's id, display name and Facebook id, and passes them between components as a
 * Parcelable written and read in the order id, name, Facebook id. The signed-in Graph user is kept
 * in one static field shared by all instances, and getUserData serialises its JSON or returns null
 * when none is set.
 */
package com.obvofen.shapeshuffle;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.model.GraphUser;

public class SsUser implements Parcelable {

	private static String TAG = "SsUser";

	protected Integer mId = null;
	private long mFacebookUserId;
	private String mDisplayName;
	private static GraphUser sGraphUser;
	
	public static void setCurrentUser(GraphUser user) {
		sGraphUser = user;
	}
	
	public SsUser(Integer userId) {
		mId = userId;
	}
	
	public static String getUserData() {
		return sGraphUser != null ? sGraphUser.getInnerJSONObject().toString() : null;
	}
	
	public Integer getId() {
		return mId;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName) {
		mDisplayName = displayName; 
	}
	
	public long getFacebookUserId() {
		return mFacebookUserId;
	}
	
	public void setFacebookUserId(long facebookUserId) {
		mFacebookUserId = facebookUserId;
	}

	/* Parcelable methods */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// mId is unboxed here, so it must be non-null before parcelling.
		out.writeInt(mId);
		out.writeString(mDisplayName);
		out.writeLong(mFacebookUserId);
	}

	public static final Parcelable.Creator<SsUser> CREATOR = new Parcelable.Creator<SsUser>() {
        public SsUser createFromParcel(Parcel in) {
            return new SsUser(in);
        }

        public SsUser[] newArray(int size) {
            return new SsUser[size];
        }
    };
    
    public SsUser(Parcel in) {
    	mId = in.readInt();
    	mDisplayName = in.readString();
    	mFacebookUserId = in.readLong();
    }
}
