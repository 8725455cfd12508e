/*
 * Holds one offer built from a server JSON object and lets it move between Android components as a
 * Parcelable. The JSON constructor adds "http:" in front of the URL fields, picks the singular or
 * plural currency name from the credit count, and fills different image fields depending on
 * whether the ad type is APP_INSTALL. writeToParcel and the private Parcel constructor have to
 * read and write the fields in exactly the same order.
 */
package com.galtafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galtafen.GaltaFen;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltaFenOffer implements Parcelable {
	private static final String TAG = "GaltaFenOffer";
	
	// JSON Keys
	public static final String AD_TYPE_KEY = "conversionType";
	public static final String URL_KEY = "clickURL";
	
	private static final String TITLE_KEY = "title";
	private static final String SQUARE_IMAGE_KEY = "artworkSqr";
	private static final String LONG_IMAGE_KEY = "artworkLong";
	private static final String WIDE_IMAGE_KEY = "artworkWide";
	private static final String ICON_IMAGE_KEY = "artworkIcon";
	private static final String VIDEO_IMAGE_KEY = "thumbnail";
	private static final String DESCRIPTION_KEY = "subtitle";
	private static final String APP_RANKING_KEY = "appRanking";
	private static final String CREDITS_KEY = "credits";
	private static final String PRICE_TERM_KEY = "priceTerm";
	private static final String BRAND_IMAGE_KEY = "brandImage";
	private static final String BRAND_NAME_KEY = "brandName";
	private static final String ACCUM_OFFER_PTS_KEY = "accumPoints";
	private static final String ACCUM_IS_OFFER_FOR_ACCUM_KEY = "isForAccumulation";

	// Descriptors
	private GaltaFenAdType mType;
	/**
	 * Set only for APP_INSTALL offers; for other types it stays 0.
	 */
	private float mRanking;
	private double mCredits;
	
	// Strings
	private String mTitle;
	private String mUrl;
	private String mSquareImageUrl;
	private String mLongImageUrl;
	private String mWideImageUrl;
	private String mIconImageUrl;
	private String mBrandImageUrl;
	private String mBrandName;
	private String mPrice;
	/**
	 * Chosen in the JSON constructor: the plural name when credits are above 1, otherwise the
	 * singular name, so 0 and 1 both use the singular name.
	 */
	private String mCreditsName;
	private String mDescription;
	private String mCurrencyImageUrl;
	
	// Accumulation Stuff
	private float mAccumulationOfferPoints;
	private boolean mIsOfferForAccumulation;
	
	// Parcel Stuff -- needed to implement Parcelable
	public static final Parcelable.Creator<GaltaFenOffer> CREATOR
    	= new Parcelable.Creator<GaltaFenOffer>() {
		@Override
		public GaltaFenOffer createFromParcel(Parcel in) {
		    return new GaltaFenOffer(in);
		}
		
		@Override
		public GaltaFenOffer[] newArray(int size) {
		    return new GaltaFenOffer[size];
		}
	};
	
	@Override
	public int describeContents() { return 0; }
	
	/**
	 * Reads the fields in the same order writeToParcel writes them; reordering or adding a field
	 * on only one side shifts every later value.
	 */
	private GaltaFenOffer(Parcel in) {
		mTitle = in.readString();
		mUrl = in.readString();
		mSquareImageUrl = in.readString();
		mLongImageUrl = in.readString();
		mWideImageUrl = in.readString();
		mIconImageUrl = in.readString();
		mBrandImageUrl = in.readString();
		mBrandName = in.readString();
		mCredits = in.readDouble();
		mPrice = in.readString();
		mCreditsName = in.readString();
		mDescription = in.readString();
		mRanking = in.readFloat(); 
		mCurrencyImageUrl = in.readString();
		// The ad type travels as its enum ordinal, so reordering GaltaFenAdType constants changes
		// how offers that are already parcelled are read back.
		mType = GaltaFenAdType.fromOrdinal(in.readInt());
		mAccumulationOfferPoints = in.readFloat();
		// The boolean travels as a single byte, with 1 for true and 0 for false.
		mIsOfferForAccumulation = (in.readByte() != 0);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mTitle);
		out.writeString(mUrl);
		out.writeString(mSquareImageUrl);
		out.writeString(mLongImageUrl);
		out.writeString(mWideImageUrl);
		out.writeString(mIconImageUrl);
		out.writeString(mBrandImageUrl);
		out.writeString(mBrandName);
		out.writeDouble(mCredits);
		out.writeString(mPrice);
		out.writeString(mCreditsName);
		out.writeString(mDescription);
		out.writeFloat(mRanking);
		out.writeString(mCurrencyImageUrl);
		out.writeInt(mType.ordinal());
		out.writeFloat(mAccumulationOfferPoints);
		out.writeByte((byte) (mIsOfferForAccumulation ? 1 : 0));
	}
	
	// Constructor
	public GaltaFenOffer(JSONObject jObject, String singularCurrencyName, String pluralCurrencyName, String currencyImageUrl) {
		// Only getInt on the ad type key can throw here. If it throws, the fields assigned before
		// it keep their values and every later field keeps its default, including a null mType.
		try {
			mTitle = jObject.optString(TITLE_KEY);
			// optString gives "" for a missing key, so a missing URL turns into just "http:". A
			// value that starts with "//" becomes an http URL.
			mUrl = "http:" + jObject.optString(URL_KEY);
			// A missing or non-numeric credits value becomes 0, which then selects the singular
			// currency name below.
			mCredits = jObject.optDouble(CREDITS_KEY, 0);
			mDescription = jObject.optString(DESCRIPTION_KEY);
			mPrice = jObject.optString(PRICE_TERM_KEY);
			
			if (mCredits > 1) {
				mCreditsName = pluralCurrencyName;
			} else {
				mCreditsName = singularCurrencyName;
			}

			mCurrencyImageUrl = currencyImageUrl;
			mType = GaltaFenAdType.fromOrdinal(jObject.getInt(AD_TYPE_KEY));
			mBrandName = jObject.optString(BRAND_NAME_KEY);
			// optDouble without a default gives NaN when the key is missing, so the points become
			// Float.NaN rather than 0.
			mAccumulationOfferPoints = (float)jObject.optDouble(ACCUM_OFFER_PTS_KEY);
			mIsOfferForAccumulation = jObject.optBoolean(ACCUM_IS_OFFER_FOR_ACCUM_KEY);
	
			if (GaltaFen.verbose) Log.i(TAG, "title: " + mTitle + " add type: " + mType.toString() + " description: " + mDescription);

			if (GaltaFenAdType.APP_INSTALL.equals(mType)) {
				String rankingStr = jObject.optString(APP_RANKING_KEY);
				try {
					// A missing ranking gives "" and Float.valueOf throws, so the ranking falls
					// back to 0. For example "4.5" gives 4.5f.
					mRanking = Float.valueOf(rankingStr);
				} catch (Exception e) {
					mRanking = 0;
				}

				mSquareImageUrl = "http:" + jObject.optString(SQUARE_IMAGE_KEY);
				if (GaltaFen.verbose) Log.i(TAG, "squareImageUrl url:" + mSquareImageUrl);
				mLongImageUrl = "http:" + jObject.optString(LONG_IMAGE_KEY);
				mWideImageUrl = "http:" + jObject.optString(WIDE_IMAGE_KEY);
				mIconImageUrl = "http:" + jObject.optString(ICON_IMAGE_KEY);
			} else {
				// Not app install
				mBrandImageUrl = "http:" + jObject.optString(BRAND_IMAGE_KEY);
				mSquareImageUrl = "http:" + jObject.optString(VIDEO_IMAGE_KEY);
				if (GaltaFen.verbose) Log.i(TAG, "not app install squareImageUrl url:" + mSquareImageUrl);
			}
		} catch (JSONException e) {
			
		}
	}
	
	// Setters
	public void setTitle(String title) { mTitle = title; }
	public void setUrl(String url) { mUrl = url; }
	public void setSquareImageUrl(String imageUrl) { mSquareImageUrl = imageUrl; }
	public void setLongImageUrl(String imageUrl) { mLongImageUrl = imageUrl; }
	public void setWideImageUrl(String imageUrl) { mWideImageUrl = imageUrl; }
	public void setIconImageUrl(String imageUrl) { mIconImageUrl = imageUrl; }
	public void setBrandImage(String brandImage) { mBrandImageUrl = brandImage; }
	public void setCredits(double credits) { mCredits = credits; }
	public void setPrice(String price) { mPrice = price; }
	public void setCreditsName(String creditsName) { mCreditsName = creditsName; }
	public void setDescription(String description) { mDescription = description; }
	public void setRanking(float ranking) { mRanking = ranking; }
	public void setType(GaltaFenAdType type) { mType = type; }
	public GaltaFenAdType getType() { return mType; }
	public void setCurrencyImageUrl(String currencyImageUrl) { mCurrencyImageUrl = currencyImageUrl; }
	public void setBrandName(String brandName) { mBrandName = brandName; }
	public String getBrandName() { return mBrandName; }
	
	// Getters
	public String getTitle() { return mTitle; }
	public String getUrl() { return mUrl; }
	public String getSquareImageUrl() { return mSquareImageUrl; }
	public String getBrandImageUrl() { return mBrandImageUrl; }
	public double getCredits() { return mCredits; }
	public String getPrice() { return mPrice; }
	public String getCreditsName() { return mCreditsName; }
	public String getDescription() { return mDescription; }
	/**
	 * The float is autoboxed, so callers get a Float object.
	 */
	public Float getRanking() { return mRanking; }
	public String getLongImageUrl() { return mLongImageUrl; }
	public String getWideImageUrl() { return mWideImageUrl; }
	public String getIconImageUrl() { return mIconImageUrl; }
	public String getCurrencyImageUrl() { return mCurrencyImageUrl; }
	public float getAccumulationOfferPoints() { return mAccumulationOfferPoints; }
	public void setAccumulationOfferPoints(float pts) { mAccumulationOfferPoints = pts; }
	public boolean getIsOfferForAccumulation() { return mIsOfferForAccumulation; }
	public void setIsOfferForAccumulation(boolean isForAccum) { mIsOfferForAccumulation = isForAccum; }
}
