/*
 * Bundles a sponsor's brand image, click URL, currency name, brand name, credit amount and ad type
 * so they can travel as a Parcelable. It is built either from a GaltaFenOffer or from explicit
 * values, and it keeps no reference to the offer.
 */
package com.galtafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GaltaFenSponsoredBy implements Parcelable {
	private static final String TAG = "GaltaFenSponsoredBy";
	
	private String mImageURL;
	private String mClickURL;
	private String mTokenName;
	private String mBrandName;
	private double mCreditAmount;
	private GaltaFenAdType mAdType;
	
	/**
	 * Copies the offer's current values, so later calls to the offer's setters do not change this
	 * object.
	 */
	public GaltaFenSponsoredBy(GaltaFenOffer offer) {
		mClickURL = offer.getUrl();
		mImageURL = offer.getBrandImageUrl();
		mTokenName = offer.getCreditsName();
		mBrandName = offer.getBrandName();
		mCreditAmount = offer.getCredits();
		mAdType = offer.getType();
	}
	
	public GaltaFenSponsoredBy(String imageURL, String clickURL, String tokenName, String brandName, double tokenAmount, GaltaFenAdType adType) {
		mImageURL = imageURL;
		mClickURL = clickURL;
		mTokenName = tokenName;
		mBrandName = brandName;
		mCreditAmount = tokenAmount;
		mAdType = adType;
	}
	
	// Accessors
	public String getImageUrl() {
		return mImageURL;
	}
	
	public String getClickUrl() {
		return mClickURL;
	}
	
	public String getTokenName() {
		return mTokenName;
	}
	
	public double getTokenAmount() {
		return mCreditAmount;
	}
	
	public GaltaFenAdType getAdType() {
		return mAdType;
	}
	
	public String getBrandName() {
		return mBrandName;
	}
	
	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mImageURL);
		dest.writeString(mClickURL);
		dest.writeString(mTokenName);
		dest.writeString(mBrandName);
		dest.writeDouble(mCreditAmount);
		// The ad type is written as its enum ordinal and rebuilt with GaltaFenAdType.fromOrdinal.
		dest.writeInt(mAdType.ordinal());
	}
	
	public static final Parcelable.Creator<GaltaFenSponsoredBy> CREATOR
    	= new Parcelable.Creator<GaltaFenSponsoredBy>() {
    		
		@Override
		public GaltaFenSponsoredBy[] newArray(int size) {
		    return new GaltaFenSponsoredBy[size];
		}
		
		@Override
		public GaltaFenSponsoredBy createFromParcel(Parcel source) {
		    return new GaltaFenSponsoredBy(source);
		}
	};
	
	/**
	 * Must read in the same order writeToParcel writes: four strings, then the double, then the
	 * ordinal.
	 */
	private GaltaFenSponsoredBy(Parcel in) {
		mImageURL = in.readString();
		mClickURL = in.readString();
		mTokenName = in.readString();
		mBrandName = in.readString();
		mCreditAmount = in.readDouble();
		mAdType = GaltaFenAdType.fromOrdinal(in.readInt());
	}
}
