package com.galtafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenGetPoints;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.view.OfferIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.OfferWallActivity;
import com.galtafen.view.SponsoredByDialogActivity;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenRotateAnimation;
import com.galtafen.view.animations.GaltaFenSideSlideAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the main class of the GaltaFen API. It holds the basic operating methods of the API.
 *
 */
public class GaltaFen {

	private static final String			PLATFORM			= "Android";
	private static final String			CODE_NAME			= "Mercury";
	static final String					VERSION_NUMBER		= "1.2.5";
	private static final String			VERSION_FORMAT		= "%s-%s-%s";
	/**
	 * Joins platform, version number and code name with dashes, giving "Android-1.2.5-Mercury",
	 * which getVersion returns.
	 */
	static final String					VERSION				= String.format(VERSION_FORMAT, PLATFORM, VERSION_NUMBER, CODE_NAME);
	public static final String			TAG					= "GaltaFen";
	public static boolean				verbose				= false;
	public static boolean				staging				= false;
	static boolean						initialized			= false;
	static GaltaFenEventListener		eventListener		= null;

	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private GaltaFen() {
		// Hide from class instantiation
	}

	/**
	 * Use this method in order to obtain your GaltaFen SDK version
	 * 
	 * @return String format of the current SDK version
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * This initialization should be called before any attempts to use the ads features.
	 * 
	 * @param context
	 *            the parent activity
	 * @param eventListener
	 *            the main event listener
	 */
	public static void init(final Context context, GaltaFenEventListener eventListener) {
		// The field is set before initialization starts, so other calls made while init is still
		// running also report their errors to this listener.
		setEventListener(eventListener);
		// Inside these callbacks eventListener names the init parameter, which shadows the static
		// field. The result therefore goes to the listener passed here, even if setEventListener
		// is called again before initialization finishes.
		internalInit(context, new InitializeListener() {
			@Override
			public void initializedSuccessfully() {
				initialized = true;
				if (eventListener != null) {
					eventListener.onInitialized();
				}
			}
			@Override
			public void initializedFailed(GaltaFenError exception) {
				initialized = false;
				if (eventListener != null) {
					eventListener.onError(exception);
				}
			}

		});
	}

	/**
	 * Set the event listener which will receive general events, as errors, from initialization until the app close and should be called
	 * before the init method
	 * 
	 * @param anEventListener
	 *            event GaltaFenEventListener implementation
	 */
	public static void setEventListener(GaltaFenEventListener anEventListener) {
		eventListener = anEventListener;
	}

	/**
	 * Retrieve the event listener which is receiving general events, as errors, from initialization until the app close
	 * 
	 * @return the current GaltaFenEventListener implementation
	 */
	public static GaltaFenEventListener getEventListener() {
		return eventListener;
	}

	/**
	 * Show the Offer Wall
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 */
	public static void showOffers(final Activity parentActivity, final String appId) {
		// The shorter overloads pass null for every argument they lack, and all of them reach the
		// six-argument form.
		showOffers(parentActivity, appId, null, null, null, null);
	}
	/**
	 * Show the Offer Wall with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 */
	public static void showOffers(final Activity parentActivity, final String appId, final String clientId) {
		showOffers(parentActivity, appId, clientId, null, null, null);
	}
	/*
	 * Show the Offer Wall with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 */
	public static void showOffers(final Activity parentActivity, final String appId, final String clientId, final String usrStat,
			final String level) {
		showOffers(parentActivity, appId, clientId, null, usrStat, level);
	}

	/*
	 * Show the Offer Wall with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * 
	 */
	public static void showOffers(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level) {
		
		// The progress dialog is shown before validation, so every path below must hide it,
		// including init failure and a missing network. On success, internalShowOffers hides it
		// once the advertising id lookup returns.
		GaltaFenUtils.showProgressDialog(parentActivity);
		if (appId == null || appId.isEmpty()) {
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
			GaltaFenUtils.hideProgressDialog();
		} else if (!initialized) {
			internalInit(parentActivity, new InitializeListener() {
				// After a lazy init the offer wall flow continues. On failure the dialog is hidden
				// and the error goes to the event listener.
				@Override
				public void initializedSuccessfully() {
					initialized = true;
					internalShowOffers(parentActivity, appId, clientId, customParams, usrStat, level);
				}

				@Override
				public void initializedFailed(GaltaFenError exception) {
					initialized = false;
					GaltaFenUtils.hideProgressDialog();
					if (eventListener != null) {
						eventListener.onError(exception);
					}
				}
			});
		} else {
			internalShowOffers(parentActivity, appId, clientId, customParams, usrStat, level);
		}
		
	}

	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 */
	public static void showPopup(final Activity parentActivity, final String appId) {
		// Every showPopup overload ends in internalPreShowPopup with isIncentivised true. Missing
		// arguments become null, and adType defaults to AUTO_SELECT.
		showPopup(parentActivity, null, appId, null, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showPopup(final Activity parentActivity, final String appId, final GaltaFenAdType adType) {
		showPopup(parentActivity, null, appId, null, null, null, null,adType);
	}
	
	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 */
	public static void showPopup(final Activity parentActivity, final String appId, final String clientId) {
		showPopup(parentActivity, null, appId, clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param animation
	 *            the background animation
	 */
	public static void showPopup(final Activity parentActivity, final String appId, final String clientId,
			final GaltaFenAnimation animation) {

		showPopup(parentActivity, animation, appId, clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showPopup(final Activity parentActivity, final String appId, final String clientId,
			final GaltaFenAdType adType) {

		showPopup(parentActivity, null, appId, clientId, null, null, null, adType);
	}
	
	/**
	 * Show a single offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showPopup(final Activity parentActivity, final String appId, final String clientId, final String usrStat,
			final String level, final GaltaFenAdType adType) {

		showPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType);
	}
	
	/**
	 * Show a single offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 */
	public static void showPopup(final Activity activity, final GaltaFenAnimation animation, final String appId, final String clientId,
			final String customParams) {
		showPopup(activity,animation,appId,clientId,customParams,null,null, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 */
	public static void showPopup(final Activity activity, final GaltaFenAnimation animation, final String appId, final String clientId,
			final String customParams, final String usrStat, final String level) {
		showPopup(activity,animation,appId,clientId,customParams,usrStat,level, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showPopup(final Activity activity, final GaltaFenAnimation animation, final String appId, final String clientId,
			final String customParams, final String usrStat, final String level, final GaltaFenAdType adType) {
		
		internalPreShowPopup(activity, animation, appId, clientId, customParams, usrStat, level, adType, true);
	}

	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId) {
		// Every showNonIncentivisedPopup overload ends in internalPreShowPopup with isIncentivised
		// false. Missing arguments become null, and adType defaults to AUTO_SELECT.
		showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId, final GaltaFenAdType adType) {
		showNonIncentivisedPopup(parentActivity, null, appId, null, null, null, null,adType);
	}
	
	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId, final String clientId) {
		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param animation
	 *            the background animation
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId, final String clientId, final GaltaFenAnimation animation) {

		showNonIncentivisedPopup(parentActivity, animation, appId, clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId, final String clientId, final GaltaFenAdType adType) {

		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, null, null, adType);
	}
	
	/**
	 * Show a single non incentivised offer with AUTO_SELECTION for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showNonIncentivisedPopup(final Activity parentActivity, final String appId, final String clientId, final String usrStat,
			final String level, final GaltaFenAdType adType) {

		showNonIncentivisedPopup(parentActivity, null, appId, clientId, null, usrStat, level, adType);
	}
	
	/**
	 * Show a single non incentivised offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 */
	public static void showNonIncentivisedPopup(final Activity activity, final GaltaFenAnimation animation, final String appId, final String clientId,
			final String customParams) {
		showNonIncentivisedPopup(activity, animation, appId, clientId,customParams, null, null, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single non incentivised offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 */
	public static void showNonIncentivisedPopup(final Activity activity, final GaltaFenAnimation animation, final String appId,
			final String clientId, final String customParams, final String usrStat, final String level) {
		showNonIncentivisedPopup(activity, animation, appId, clientId,customParams, usrStat, level, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Show a single non incentivised offer for ADTYPE with existing clientId with a default incent indicator
	 * 
	 * @param activity
	 *            the parent activity
	 * @param animation
	 *            the background animation
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 */
	public static void showNonIncentivisedPopup(final Activity activity, final GaltaFenAnimation animation, final String appId,
			final String clientId, final String customParams, final String usrStat, final String level, final GaltaFenAdType adType) {
		
		internalPreShowPopup(activity, animation, appId, clientId, customParams, usrStat, level, adType, false);
	}
	
	/**
	 * Count available offers
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param listener
	 *            the count listener
	 */
	public static void countOffers(final Activity parentActivity, final String appId,final GaltaFenCountListener listener) {
		// countType 2 routes the result to onOffersCount.
		getCount(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, appId, null, null,null,null, listener);
	}
	
	/**
	 * Count available offers
	 *  
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param listener
	 *            the count listener
	 */
	public static void countOffers(final Activity parentActivity, final String appId,final String clientId, final String customParams,final GaltaFenCountListener listener) {
		getCount(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, appId, clientId, customParams,null,null, listener);
	}
	
	/**
	 * Count available offers
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the count listener
	 */
	public static void countOffers(final Activity parentActivity, final String appId,final String clientId, final String customParams,final String usrStat, final String level,final GaltaFenCountListener listener) {
		getCount(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, appId, clientId, customParams,usrStat,level, listener);
	}

	/**
	 * Count available popups with AUTO_SELECTION ADTYPE
	 * 
	 * @param activity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param listener
	 *            the count listener
	 */
	public static void countPopups(final Activity activity, final String appId,final GaltaFenCountListener listener) {
		// countType 1 routes the result to onPopupCount. With AUTO_SELECT the request asks for
		// "APP_INSTALL_VIDEO".
		getCount(activity, 1, GaltaFenAdType.AUTO_SELECT, appId, null, null,null,null, listener);
	}
	
	
	/**
	 * Count available popups with AUTO_SELECTION ADTYPE
	 * 
	 * @param activity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the count listener
	 */
	public static void countPopups(final Activity activity, final String appId,final String usrStat, final String level,final GaltaFenCountListener listener) {
		getCount(activity, 1, GaltaFenAdType.AUTO_SELECT, appId, null, null,usrStat,level, listener);
	}
	
	/**
	 * Count available popups of the defined ADTYPE
	 * 
	 * @param activity
	 *            the parent activity
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param listener
	 *            the count listener
	 */
	public static void countPopups(final Activity activity, final GaltaFenAdType adType, final String appId,final String clientId,
			final String customParams,final GaltaFenCountListener listener) {
		
		getCount(activity, 1, adType, appId, clientId, customParams,null,null, listener);
	}
	
	/**
	 * Count available popups of the defined ADTYPE
	 * 
	 * @param activity
	 *            the parent activity
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the count listener
	 */
	public static void countPopups(final Activity activity, final GaltaFenAdType adType, final String appId,final String clientId,
			final String customParams,final String usrStat, final String level,final GaltaFenCountListener listener) {
		
		getCount(activity, 1, adType, appId, clientId, customParams,usrStat,level, listener);
	}
	
	/**
	 * Get the sponsor offer in order to display it in your app
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param listener
	 *            the GaltaFenSposnoredByListener
	 * @param defaultOfferWebpage
	 *            opens a dialog with an image linking to the passed GaltaFenOffer click link
	 */
	public static void getSponsoredBy(final Activity parentActivity, final String appId, final GaltaFenSposnoredByListener listener,
			final boolean defaultOfferWebpage) {
		
		// All getSponsoredBy overloads reach internalGetSponsoredBy, passing null for the
		// parameters they lack.
		internalGetSponsoredBy(parentActivity, appId, null, null, null, null, listener, defaultOfferWebpage);

	}
	
	/**
	 * Get the sponsor offer in order to display it in your app
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param listener
	 *            the GaltaFenSposnoredByListener
	 * @param defaultOfferWebpage
	 *            opens a dialog with an image linking to the passed GaltaFenOffer click link
	 */
	public static void getSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final GaltaFenSposnoredByListener listener,
			final boolean defaultOfferWebpage) {
		
		internalGetSponsoredBy(parentActivity, appId, clientId, null, null, null, listener, defaultOfferWebpage);
	}

	/**
	 * Get the sponsor offer in order to display it in your app
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param listener
	 *            the GaltaFenSposnoredByListener
	 * @param defaultOfferWebpage
	 *            opens a dialog with an image linking to the passed GaltaFenOffer click link
	 */
	public static void getSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final GaltaFenSposnoredByListener listener, final boolean defaultOfferWebpage) {
		
		internalGetSponsoredBy(parentActivity, appId, clientId, customParams, null, null, listener, defaultOfferWebpage);
	}
	
	/**
	 * Get the sponsor offer in order to display it in your app
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the GaltaFenSposnoredByListener
	 * @param defaultOfferWebpage
	 *            opens a dialog with an image linking to the passed GaltaFenOffer click link
	 */
	public static void getSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String usrStat,
			final String level, final GaltaFenSposnoredByListener listener,final boolean defaultOfferWebpage) {
		
		internalGetSponsoredBy(parentActivity, appId, clientId, null, usrStat, level, listener, defaultOfferWebpage);

	}

	/**
	 * Get the sponsor offer in order to display it in your app
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the GaltaFenSposnoredByListener
	 * @param defaultOfferWebpage
	 *            opens a dialog with an image linking to the passed GaltaFenOffer click link
	 */
	public static void getSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level,final  GaltaFenSposnoredByListener listener,
			final boolean defaultOfferWebpage) {
		internalGetSponsoredBy(parentActivity, appId, clientId,customParams, usrStat, level, listener, defaultOfferWebpage);
	}
	
	/**
	 * Show the sponsor page URL as returned by GaltaFenSposnoredByListener within the added getSponsoredBy in yuor app OnReady() with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	public static void showSponsoredBy(final Activity parentActivity,final String appId, final GaltaFenSponsoredBy sponsoredByObj) {
		// All showSponsoredBy overloads reach internalShowSponsoredBy, passing null for the
		// parameters they lack.
		internalShowSponsoredBy(parentActivity, appId, null, null, null, null, sponsoredByObj);
	}
	
	/**
	 * Show the sponsor page URL as returned by GaltaFenSposnoredByListener within the added getSponsoredBy in yuor app OnReady() with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	public static void showSponsoredBy(final Activity parentActivity,final String appId, final String clientId, final GaltaFenSponsoredBy sponsoredByObj) {
		internalShowSponsoredBy(parentActivity, appId, clientId, null, null, null, sponsoredByObj);
	}

	/**
	 * Show the sponsor page URL as returned by GaltaFenSposnoredByListener within the added getSponsoredBy in yuor app OnReady() with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	public static void showSponsoredBy(final Activity parentActivity,final String appId, final String clientId, final String customParams, final GaltaFenSponsoredBy sponsoredByObj) {
		internalShowSponsoredBy(parentActivity, appId, clientId, customParams, null, null, sponsoredByObj);
	}
	
	/**
	 * Show the sponsor page URL as returned by GaltaFenSposnoredByListener within the added getSponsoredBy in yuor app OnReady() with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	public static void showSponsoredBy(final Activity parentActivity,final String appId, final String clientId,
			final String usrStat, final String level, final GaltaFenSponsoredBy sponsoredByObj) {
		internalShowSponsoredBy(parentActivity, appId, clientId, null, usrStat, level, sponsoredByObj);
	}
	
	/**
	 * Show the sponsor page URL as returned by GaltaFenSposnoredByListener within the added getSponsoredBy in yuor app OnReady() with existing clientId
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	public static void showSponsoredBy(final Activity parentActivity,final  String appId, final String clientId,
			final String customParams, final String usrStat, final String level, final GaltaFenSponsoredBy sponsoredByObj) {
		internalShowSponsoredBy(parentActivity, appId, clientId,customParams, usrStat, level, sponsoredByObj);
	}

	/**
	 * Obtain the user current points
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param userSecretKey
	 *            the user secret key generated on the agency system
	 * @param pointsListener
	 *            the local implementation of GaltaFenGetPointsListener
	 */
	public static void getPoints(final Activity parentActivity, final String appId, final String userSecretKey,
			final GaltaFenGetPointsListener pointsListener) {
		getPointsInternalVerify(parentActivity, appId, null, userSecretKey, pointsListener);
	}
	
	/**
	 * Obtain the user current points bt its clientid
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param userSecretKey
	 *            the user secret key generated on the agency system
	 * @param pointsListener
	 *            the local implementation of GaltaFenGetPointsListener
	 */
	public static void getPoints(final Activity parentActivity, final String appId, final String clientId, final String userSecretKey,
			final GaltaFenGetPointsListener pointsListener) {
		getPointsInternalVerify(parentActivity, appId, clientId, userSecretKey, pointsListener);
	}
	
	/**
	 * Internal points method
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param userSecretKey
	 *            the user secret key generated on the agency system
	 * @param pointsListener
	 *            the local implementation of GaltaFenGetPointsListener
	 */
	private static void getPointsInternalVerify(final Activity parentActivity, final String appId, final String clientId, final String userSecretKey,
			final GaltaFenGetPointsListener pointsListener) {

		// Overlapping points requests are rejected here. The rejection goes to pointsListener, not
		// to the event listener.
		if (GaltaFenGetPoints.sGetPointsRunning) {
			pointsListener.onError(GaltaFenError.API_ERRROR_ALREADY_RUNNING);
		} else {
			// The running flag is raised before any check. Each branch below that ends without
			// reaching getPointsInternalExecute must call stopGetPoints; if one did not, every
			// later points call would be rejected as already running.
			GaltaFenGetPoints.startGetPoints();
			if (appId == null || appId.isEmpty()) {
				GaltaFenUtils.hideProgressDialog();
				if (eventListener != null) {
					eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
				}
				GaltaFenGetPoints.stopGetPoints();
			} else if (!"NO_CONNECTION".equalsIgnoreCase(GaltaFenServer.getNetworkType(parentActivity))) {
				if (!initialized) {
					// When the SDK is not initialized, init runs first and the points request
					// starts only from its success callback.
					internalInit(parentActivity, new InitializeListener() {
						@Override
						public void initializedSuccessfully() {
							initialized = true;
							GaltaFenGetPoints.getPointsInternalExecute(parentActivity, appId, clientId, userSecretKey, pointsListener);
						}

						@Override
						public void initializedFailed(GaltaFenError exception) {
							initialized = false;
							GaltaFenUtils.hideProgressDialog();
							if (eventListener != null) {
								eventListener.onError(exception);
							}
							GaltaFenGetPoints.stopGetPoints();
						}
					});
				} else {
					GaltaFenGetPoints.getPointsInternalExecute(parentActivity, appId, clientId, userSecretKey, pointsListener);
				}
			} else {
				GaltaFenUtils.hideProgressDialog();
				if (eventListener != null) {
					eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
				}
				GaltaFenGetPoints.stopGetPoints();
			}
		}
	}

	/**
	 * Internal method which shows the desired sponsor page as returned by GaltaFenSposnoredByListener
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param sponsoredByObj
	 *            the sponsor info as returned by GaltaFenSposnoredByListener
	 */
	private static void internalShowSponsoredBy(final Activity parentActivity,final String appId, final String clientId,
			final String customParams, final String usrStat, final String level, final GaltaFenSponsoredBy sponsoredByObj) {

		// A null sponsor object is reported to the event listener and nothing is opened.
		if (sponsoredByObj == null) {
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
			}
		} else if (!initialized) {
			// This call uses its own dialog instead of the shared one from GaltaFenUtils. It is
			// dismissed in both init callbacks.
			final ProgressDialog progressDialog = ProgressDialog.show(parentActivity, null, null);
			progressDialog.setContentView(new ProgressBar(parentActivity));
			internalInit(parentActivity, new InitializeListener() {
				@Override
				public void initializedSuccessfully() {
					progressDialog.dismiss();
					initialized = true;
					// The ad type travels as its enum ordinal. Reordering the GaltaFenAdType
					// constants changes the conversionType value the popup receives.
					openPopupIntent(parentActivity, null, appId,clientId, sponsoredByObj.getClickUrl(), sponsoredByObj.getAdType().ordinal());
				}

				@Override
				public void initializedFailed(GaltaFenError exception) {
					initialized = false;
					progressDialog.dismiss();
					if (eventListener != null) {
						eventListener.onError(exception);
					}
				}
			});
		} else {
			openPopupIntent(parentActivity, null, appId,clientId, sponsoredByObj.getClickUrl(), sponsoredByObj.getAdType().ordinal());
		}
	}

	/**
	 * Internal pre show offer method
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param animation
	 *            the background animarion
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param adType
	 *            the ad type {AUTO_SELECTION(default),VIDEO,APP_INSTALL}
	 * @param isIncentivised
	 *            should be an indication whether this is an incentivised popup
	 */
	private static void internalPreShowPopup(final Activity parentActivity, final GaltaFenAnimation animation, final String appId,
			final String clientId, final String customParams, final String usrStat, final String level, final GaltaFenAdType adType,
			final boolean isIncentivised) {
		// The dialog is shown before validation. On the success path it is hidden in
		// showSingleOffer once the offer request answers or fails. On the advertising id paths it
		// is hidden when no id comes back.
		GaltaFenUtils.showProgressDialog(parentActivity);
		if (appId == null || appId.isEmpty()) {
			GaltaFenUtils.hideProgressDialog();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
		} else if (!initialized) {
			// When the SDK is not initialized, init runs first and the popup request starts only
			// from its success callback.
			internalInit(parentActivity, new InitializeListener() {
				@Override
				public void initializedSuccessfully() {
					initialized = true;
					internalShowPopup(parentActivity, animation, adType, appId, clientId,customParams, usrStat, level, isIncentivised);
				}

				@Override
				public void initializedFailed(GaltaFenError exception) {
					initialized = false;
					GaltaFenUtils.hideProgressDialog();
					if (eventListener != null) {
						eventListener.onError(exception);
					}
				}
			});
		} else {
			internalShowPopup(parentActivity, animation, adType, appId, clientId, customParams, usrStat, level, isIncentivised);
		}
	}

	/**
	 * Internal method which holds the basic sponsored start of functionality
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param sponsoredByListener
	 *            the sponsored listener implementation
	 * @param defaultOfferWebpage
	 *            show the default webpage handles the app
	 */
	private static void internalGetSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level, final GaltaFenSposnoredByListener sponsoredByListener,final  boolean defaultOfferWebpage) {

		// The dialog is shown before the connectivity and appId checks, so each early exit below
		// hides it again.
		GaltaFenUtils.showProgressDialog(parentActivity);
		// Connectivity is checked before appId here. An offline call therefore reports no
		// connection even when appId is empty. Errors on this path go to the sponsored-by
		// listener, not the event listener.
		if (GaltaFenServer.getNetworkType(parentActivity).equalsIgnoreCase("NO_CONNECTION")) {
			GaltaFenUtils.hideProgressDialog();
			if (sponsoredByListener != null) {
				sponsoredByListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else {
			// TextUtils.isEmpty treats null and "" alike.
			if (TextUtils.isEmpty(appId)) {
				GaltaFenUtils.hideProgressDialog();
				if (sponsoredByListener != null) {
					sponsoredByListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
				}
			} else if (!initialized) {
				internalInit(parentActivity, new InitializeListener() {
					@Override
					public void initializedSuccessfully() {
						initialized = true;
						postGetInitSponsoredBy(parentActivity, appId, clientId,customParams, usrStat, level, sponsoredByListener, defaultOfferWebpage);
					}

					@Override
					public void initializedFailed(GaltaFenError exception) {
						initialized = false;
						GaltaFenUtils.hideProgressDialog();
						if (sponsoredByListener != null) {
							sponsoredByListener.onError(exception);
						}
					}
				});
			} else {
				postGetInitSponsoredBy(parentActivity, appId, clientId, customParams,usrStat, level, sponsoredByListener, defaultOfferWebpage);
			}
		}
	}
	
	private static void postGetInitSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level, final GaltaFenSposnoredByListener sponsoredByListener,final  boolean defaultOfferWebpage) {
		
		if (verbose) {
			Log.i(TAG, "getting AdvertiserID..");
		}
		GaltaFenUtils.AdvertisingIdClient.getAdvertisingId(parentActivity, new GaltaFenUtils.AdvertiserIdListener() {

			@Override
			public void finishedRetreivingAdvertiserId(String advertiserId) {
				// With a null advertising id the request stops after hiding the dialog, and no
				// listener is called.
				if (advertiserId != null) {
					if (verbose) {
						Log.i(TAG, "advertiserId " + advertiserId);
					}
					String passedClientId = passClientId(parentActivity, clientId);
					if (verbose) {
						Log.i(TAG, "entering getActualSponsoredBy..");
					}
					getActualSponsoredBy(parentActivity, appId, passedClientId, customParams, usrStat, level, advertiserId, sponsoredByListener, defaultOfferWebpage);
				} else {
					if (verbose) {
						Log.i(TAG, "finishedRetreivingAdvertiserId: advertiserId is null");
					}
					GaltaFenUtils.hideProgressDialog();
				}
			}

			@Override
			public void failedRetreivingAdvertiserId(GaltaFenError exception) {
				if (verbose) {
					Log.i(TAG, "failedRetreivingAdvertiserId: " + exception.toString());
				}
				GaltaFenUtils.hideProgressDialog();
				// Only the opt-out error is surfaced. It goes to the event listener when one is
				// set, and otherwise appears as a localised dialog. Any other failure to get the
				// advertising id ends the request silently after the dialog is hidden.
				if (exception == GaltaFenError.API_ERROR_USER_OPT_OUT) {
					if (eventListener != null) {
						eventListener.onError(exception);
					} else {
						showOptOutDialog(parentActivity);
					}

				}

			}

		});
	}

	/**
	 * Gets the actual sponsiored by offers from the server
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param advertiserId
	 *            the user's advertising id
	 * @param sponsoredByListener
	 *            the sponsored listener implementation
	 * @param defaultOfferWebpage
	 *            show the default webpage handles the app
	 */
	private static void getActualSponsoredBy(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level, final String advertiserId, final GaltaFenSposnoredByListener sponsoredByListener,
			final boolean defaultOfferWebpage) {

		String jsonUrl = getSponsoredByUrl(parentActivity, appId, clientId, customParams, usrStat, level, advertiserId);
		if (verbose) {
			Log.i(TAG, "entering doGetJSON..");
		}
		GaltaFenServer.doGetJSON(parentActivity, jsonUrl, new GaltaFenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				if (verbose) {
					Log.i(TAG, "SponsoredBy finishedLoadingJSON");
				}
				try {
					// Only the first entry of "offers" is used. creditsSingular, creditsPlural and
					// creditsUrlImg are required; a missing key lands in the catch below as
					// API_ERROR_OPEN_OFFER.
					final JSONArray offers = json.getJSONArray("offers");
					String creditsSingular = json.getString("creditsSingular");
					String creditsPlural = json.getString("creditsPlural");
					String creditSymbolURl = "http:" + json.getString("creditsUrlImg");

					if (offers.length() > 0) {

						// A first entry that is not a JSON object fails this cast and is reported
						// through the catch as API_ERROR_OPEN_OFFER.
						JSONObject jsonOffer = (JSONObject) offers.get(0);
						GaltaFenOffer offer = new GaltaFenOffer(jsonOffer, creditsSingular, creditsPlural, creditSymbolURl);
						final GaltaFenSponsoredBy sponsoredByObj = new GaltaFenSponsoredBy(offer);
						
						// With defaultOfferWebpage set, the brand image is fetched and the
						// built-in dialog opens, and onReady is not called. Otherwise the offer
						// goes to onReady and the caller decides how to show it.
						if (defaultOfferWebpage) {
							fetchBrandImageAndShowSponsoredBy(parentActivity,appId,clientId,customParams,usrStat,level,sponsoredByObj);
						} else {
							GaltaFenUtils.hideProgressDialog();
							sponsoredByListener.onReady(sponsoredByObj);
						}
					} else {
						if (sponsoredByListener != null) {
							sponsoredByListener.onError(GaltaFenError.API_ERROR_NO_OFFERS);
						}
						GaltaFenUtils.hideProgressDialog();
					}
				} catch (Exception e) {
					GaltaFenUtils.hideProgressDialog();
					if (sponsoredByListener != null) {
						sponsoredByListener.onError(GaltaFenError.API_ERROR_OPEN_OFFER);
					}
					if(verbose){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error(Exception e) {
				GaltaFenUtils.hideProgressDialog();
				// This line logs the request error even when verbose is off.
				Log.i(TAG, "doGetJSON error: " + e.getLocalizedMessage());
				if (sponsoredByListener != null) {
					sponsoredByListener.onError(GaltaFenError.API_ERROR_SERVER);
				}
				if(verbose){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Loads the sponsor brand image and opens the default sponsored by dialog with it
	 */
	private static void fetchBrandImageAndShowSponsoredBy(final Activity activity, final String appId, final String clientId,
			final String customParams, final String usrStat, final String level, final GaltaFenSponsoredBy sponsoredByObj) {

		if (verbose) {
			Log.i(TAG, "entered fetchBrandImageAndShowSponsoredBy");
		}
		// The image download runs in doInBackground, off the main thread, where Android forbids
		// network access. onPostExecute then runs on the main thread, where dialogs may be
		// dismissed and activities started.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... urls) {
				return GaltaFenUtils.getBitmapFromURL(urls[0]);
			}

			@Override
			protected void onPostExecute(Bitmap brandImg) {
				GaltaFenUtils.hideProgressDialog();
				if (brandImg == null) {
					GaltaFenUtils.hideProgressDialog();
					if (eventListener != null) {
						eventListener.onError(GaltaFenError.API_ERROR_FAILED_LOADING_ASSETS);
					}
				} else {
					// The dialog activity receives the publisher activity through a static setter,
					// which must happen before the intent is started.
					SponsoredByDialogActivity.setPublisherActivity(activity);
					GaltaFenUtils.hideProgressDialog();
					openSponsoredByDialogIntent(activity, null, appId, clientId, customParams, usrStat, level, sponsoredByObj, brandImg);
				}
			}
		};
		// The single argument is the brand image URL, read back as urls[0].
		task.execute(sponsoredByObj.getImageUrl());
	}
	
	/**
	 * Returns a url for a freshly requested sponsor offer
	 * 
	 * @param activity
	 *            the parent activity
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param advertiserId
	 *            the user's advertising id
	 */
	private static String getSponsoredByUrl(final Activity activity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level, final String advertiserId) {
		
		// The ad-type argument is null here, whereas single-offer and count requests may pass a
		// type string.
		String finalUrl = GaltaFenUtils.getFinalAdRequestUrl(GaltaFenUtils.GET_SPONSOR_OFFER_URL_FORMAT, null, appId, clientId,customParams, usrStat, level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "getFinalAdRequestUrl returned: " + finalUrl);
		}
		return finalUrl;
	}

	/**
	 * Internal count method
	 *  
	 * @param parentActivity
	 *            the parent activity
	 * @param countType
	 *            the type to count (1 popup, 2 offer)
	 * @param adType
	 *            the ad type (VIDEO/APP_INSTALL/AUTO_SELECTION)
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the count listener
	 */
	private static void getCount(final Activity parentActivity,final int countType,final GaltaFenAdType adType,
			final String appId,final String clientId,final String customParams,
			final String usrStat,final String level, final GaltaFenCountListener listener) {

		// A missing count listener is reported only through the event listener, and no request is made.
		if (listener == null) {
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_COUNT_LISTENER);
			}
		} else if (appId == null || appId.isEmpty()) {
			if (listener != null) {
				listener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
		} else if (!initialized) {
			// Init failures on this path go to the count listener rather than the event listener.
			internalInit(parentActivity, new InitializeListener() {
				@Override
				public void initializedSuccessfully() {
					initialized = true;
					internalGetCount(parentActivity, countType, adType, appId, clientId, customParams,usrStat,level, listener);
				}

				@Override
				public void initializedFailed(GaltaFenError exception) {
					initialized = false;
					if (listener != null) {
						listener.onError(exception);
					}
				}
			});
		} else {
			internalGetCount(parentActivity, countType, adType, appId,clientId, customParams,usrStat,level,listener);
		}
	}

	/**
	 * Internal count execution
	 * 
	 * @param activity
	 *            the parent activity
	 * @param countType
	 *            the type to count (1 popup, 2 offer)
	 * @param adType
	 *            the ad type (VIDEO/APP_INSTALL/AUTO_SELECTION)
	 * @param appId
	 *            the appid created on the agency system
	 * @param clientId
	 *            the clientid created on the agency system
	 * @param customParams
	 *            internal param, use Null instead
	 * @param usrStat
	 *            the usr_stat string cretaed on the agency system
	 * @param level
	 *            the level string cretaed on the agency system
	 * @param listener
	 *            the count listener
	 */
	private static void internalGetCount(final Activity activity, final int countType, final GaltaFenAdType adType,
			final String appId, final String clientId,final String customParams,
			final String usrStat,final String level,final GaltaFenCountListener listener) {

		// Connectivity is checked again here because this can run later, from an init callback;
		// offline is reported to the count listener.
		if ("NO_CONNECTION".equalsIgnoreCase(GaltaFenServer.getNetworkType(activity))) {
			if (listener != null) {
				listener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else {
			GaltaFenUtils.AdvertisingIdClient.getAdvertisingId(activity, new GaltaFenUtils.AdvertiserIdListener() {

				@Override
				public void finishedRetreivingAdvertiserId(String advertiserId) {
					// With a null advertising id no count request is made and no callback follows.
					if (advertiserId != null) {
						if (verbose) {
							Log.i(TAG, "advertiserId " + advertiserId);
						}
						String passedClientId = passClientId(activity, clientId);
						internalGetCountForAdType(activity, countType, adType, appId,customParams,listener,advertiserId,passedClientId,usrStat,level);
					}
				}

				@Override
				public void failedRetreivingAdvertiserId(GaltaFenError exception) {
					if (verbose) {
						Log.i(TAG, exception.toString());
					}
					// Only opt-out is surfaced here, and the count listener receives no callback
					// in that case.
					if (exception == GaltaFenError.API_ERROR_USER_OPT_OUT) {
						if (eventListener != null) {
							eventListener.onError(exception);
						} else {
							showOptOutDialog(activity);
						}

					}

				}

			});
		}

	}

	/**
	 * Internal server count request
	 * 
	 * @param parentActivity
	 *            the parent activity
	 * @param url
	 *            url for the count request
	 * @param countType
	 *            the type to count (1 popup, 2 offer)
	 * @param listener
	 *            the count listener
	 */
	private static void internalServerGetCount(final Activity parentActivity, String url, final int countType,
			final GaltaFenCountListener listener) {

		GaltaFenServer.doGetJSON(parentActivity, url, new GaltaFenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {

				try {
					int count = json.getInt("count");
					// countType 1 reports a popup count and 2 an offers count. Any other value
					// parses the response but calls no listener method.
					if (countType == 1) {
						listener.onPopupCount(count);
					} else if (countType == 2) {
						listener.onOffersCount(count);
					}
				} catch (Exception e) {
					// A response without an integer "count" is reported to the count listener as
					// API_ERROR_SERVER. A failed request, below, goes to the event listener
					// instead.
					listener.onError(GaltaFenError.API_ERROR_SERVER);
					if(verbose){
						e.printStackTrace();
					}
				}

			}

			@Override
			public void error(Exception e) {
				if (getEventListener() != null) {
					getEventListener().onError(GaltaFenError.API_ERROR_SERVER);
				}
				if(verbose){
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * internalInit answers through exactly one of these two methods per call.
	 */
	interface InitializeListener {
		void initializedSuccessfully();

		void initializedFailed(GaltaFenError exception);
	}

	/**
	 * Loads configuration, then localisation, then assets, starting each step only from the
	 * previous step's success callback. initialized becomes true only after all three succeed.
	 * Each failure reports one GaltaFenError to the listener: no connection, config, localisation
	 * or assets.
	 */
	private static void internalInit(final Context context, final InitializeListener listener) {
		
		if(verbose){
			Log.i(TAG, "internal init start");
		}
		if ("NO_CONNECTION".equalsIgnoreCase(GaltaFenServer.getNetworkType(context))) {
			if (listener != null) {
				initialized = false;
			}
			listener.initializedFailed(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
		}
		else {
			// Configuration, then localisation, then assets
			GaltaFenConfig.init(context.getApplicationContext(), new GaltaFenConfig.ConfigInitListener() {

				@Override
				public void configurationLoadedSuccessfully() {
					// Localisation receives the context as given, while configuration and assets
					// receive the application context.
					GaltaFenLocalisation.init(context, new GaltaFenLocalisation.LocalisationInitListener() {

						@Override
						public void localisationLoadedSuccessfully() {
							if(verbose){
								Log.i(TAG, "localisation passed!!!!");
							}
							GaltaFenAssets.init(context.getApplicationContext(), new GaltaFenAssets.AssetsLoaderListener() {

								@Override
								public void finishedLoadingAssets(boolean success) {

									if (success) {
										if(verbose){
											Log.i(TAG, "internalInit end");
										}
										// The flag is set here as well as in the callers' success
										// callbacks, so it is already true when
										// initializedSuccessfully runs.
										initialized = true;
										
										if (listener != null) {
											listener.initializedSuccessfully();
										}
									} else {
										if(verbose){
											Log.i(TAG, "internalInit failed assets");
										}
										initialized = false;
										if (listener != null) {
											listener.initializedFailed(GaltaFenError.API_ERROR_FAILED_LOADING_ASSETS);
										}
									}
								}
							});
						}

						@Override
						public void localisationFailed(Exception e) {
							initialized = false;
							if (verbose) {
								Log.i(TAG, "internalInit failed localisation \n" + e.toString());
							}
							if (listener != null) {
								listener.initializedFailed(GaltaFenError.API_ERROR_FAILED_LOADING_LOCALISATIONS);
							}
						}
					});
				}

				@Override
				public void configurationFailed(Exception e) {
					initialized = false;
					if (verbose) {
						Log.e(TAG, "internalInit failed retreving configuration \n" + e.toString());
					}
					if (listener != null) {
						listener.initializedFailed(GaltaFenError.API_ERROR_FAILED_LOADING_CONFIG);
					}
				}
			});
		}

	}

	private static void internalShowOffers(final Activity parentActivity, final String appId, final String clientId, final String customParams,
			final String usrStat, final String level) {
		
		// Connectivity is checked again here because this can run later, from an init callback.
		if ("NO_CONNECTION".equalsIgnoreCase(GaltaFenServer.getNetworkType(parentActivity))) {
			GaltaFenUtils.hideProgressDialog();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else {
			GaltaFenUtils.AdvertisingIdClient.getAdvertisingId(parentActivity, new GaltaFenUtils.AdvertiserIdListener() {
				@Override
				public void finishedRetreivingAdvertiserId(String advertiserId) {
					// The dialog is hidden before the wall opens. If advertiserId is null, nothing
					// opens and no error is reported.
					GaltaFenUtils.hideProgressDialog();
					if (advertiserId != null) {
						if (verbose) {
							Log.i(TAG, "advertiserId " + advertiserId);
						}
						String passedClientId = passClientId(parentActivity, clientId);
						internalShowOfferWall(parentActivity, appId, customParams, advertiserId, passedClientId, usrStat, level);
					}

				}

				@Override
				public void failedRetreivingAdvertiserId(GaltaFenError exception) {
					if (verbose) {
						Log.i(TAG, exception.toString());
					}
					GaltaFenUtils.hideProgressDialog();
					if (exception == GaltaFenError.API_ERROR_USER_OPT_OUT) {
						if (eventListener != null) {
							eventListener.onError(exception);
						} else {
							showOptOutDialog(parentActivity);
						}

					}

				}
			});
		}
	}
	
	private static void internalShowPopup(final Activity parentActivity, final GaltaFenAnimation animation, final GaltaFenAdType adType,
			final String appId, final String clientId, final String customParams, final String usrStat, final String level,
			final boolean isIncentivised) {
		// Connectivity and appId are checked again here because this can run later, from an init
		// callback.
		if ("NO_CONNECTION".equalsIgnoreCase(GaltaFenServer.getNetworkType(parentActivity))) {
			GaltaFenUtils.hideProgressDialog();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else {
			if (appId == null || appId.isEmpty()) {
				GaltaFenUtils.hideProgressDialog();
				if (eventListener != null) {
					eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
				}
			} else {
				GaltaFenUtils.AdvertisingIdClient.getAdvertisingId(parentActivity, new GaltaFenUtils.AdvertiserIdListener() {
					@Override
					public void finishedRetreivingAdvertiserId(String advertiserId) {
						if (advertiserId != null) {
							if (verbose) {
								Log.i(TAG, "advertiserId " + advertiserId);
							}
							String passedClientId = passClientId(parentActivity, clientId);
							internalShowSingleOffer(parentActivity, animation, adType, appId, passedClientId,customParams, advertiserId, usrStat, level, isIncentivised);
						}else{
							GaltaFenUtils.hideProgressDialog();
						}
	
					}
	
					@Override
					public void failedRetreivingAdvertiserId(GaltaFenError exception) {
						if(verbose){
							Log.i(TAG, exception.toString());
						}
						GaltaFenUtils.hideProgressDialog();
						if (exception == GaltaFenError.API_ERROR_USER_OPT_OUT) {
							if (eventListener != null) {
								eventListener.onError(exception);
							} else {
								showOptOutDialog(parentActivity);
							}
	
						}
	
					}
				});
			}
		}
	}
	
	private static void showSingleOffer(final Activity parentActivity, final GaltaFenAnimation animation, String url, final String appId,
			final String passedClientId, final boolean isIncentivised) {

		GaltaFenServer.doGetJSON(parentActivity, url, new GaltaFenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				if (verbose) {
					Log.i(TAG, "showSingleOffer | Offer Json" + json.toString());
				}
				// The dialog is hidden before parsing, so it is gone on every outcome, including
				// an empty or malformed response.
				GaltaFenUtils.hideProgressDialog();
				try {
					final JSONArray offers = json.getJSONArray("offers");
					String creditsSingular = json.getString("creditsSingular");
					String creditsPlural = json.getString("creditsPlural");
					String creditImgURl = "http:" + json.getString("creditsUrlImg");
					if (offers.length() > 0) {
						Intent showOfferIntent = null;
						// A first entry that is not a JSON object fails this cast and is reported
						// through the catch as API_ERROR_SERVER.
						JSONObject jsonOffer = (JSONObject) offers.get(0);
						GaltaFenOffer offer = new GaltaFenOffer(jsonOffer, creditsSingular, creditsPlural, creditImgURl);
						// APP_INSTALL offers open a description activity chosen by isIncentivised.
						// VIDEO offers open the plain popup with the offer URL. Any other type
						// opens nothing.
						if (offer.getType() == GaltaFenAdType.APP_INSTALL) {
							if (verbose) {
								Log.i(TAG, "APP_INSTALL");
							}
							if(isIncentivised){
								showOfferIntent = new Intent(parentActivity, OfferIncentiveAppDescrptionPopupActivity.class);
							}else{
								showOfferIntent = new Intent(parentActivity, OfferNonIncentiveAppDescrptionPopupActivity.class);
							}
							Bundle extras = new Bundle();
							// The receiving activity looks these extras up by key, so renaming a
							// key here needs the same change where it is read.
							extras.putParcelable("OFFER_EXTRA",offer);
							extras.putString("APP_ID_EXTRA",appId);
							extras.putString("CLIENT_ID_EXTRA",passedClientId);
							// Without a caller animation, incentivised offers rotate and
							// non-incentivised ones slide in from the side.
							if (animation != null) {
								extras.putParcelable("ANIMATION_EXTRA",animation);
							} else {
								if(isIncentivised){
									extras.putParcelable("ANIMATION_EXTRA",new GaltaFenRotateAnimation(parentActivity));
								}else{
									extras.putParcelable("ANIMATION_EXTRA",new GaltaFenSideSlideAnimation(parentActivity));
								}
							}
							showOfferIntent.putExtras(extras);
							parentActivity.startActivity(showOfferIntent);
						}else if(offer.getType() == GaltaFenAdType.VIDEO){
							openPopupIntent(parentActivity, animation, appId, passedClientId, offer.getUrl(), offer.getType().ordinal());
						}
					} else {
						if (verbose) {
							Log.i(TAG, " No Offers !!!!");
						}
						if (GaltaFen.getEventListener() != null) {
							GaltaFen.getEventListener().onError(GaltaFenError.API_ERROR_NO_OFFERS);
						}
					}
				} catch (Exception e) {
					if (GaltaFen.getEventListener() != null) {
						GaltaFen.getEventListener().onError(GaltaFenError.API_ERROR_SERVER);
					}
					if(verbose){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error(Exception e) {
				GaltaFenUtils.hideProgressDialog();
				if(getEventListener() != null){
					getEventListener().onError(GaltaFenError.API_ERROR_SERVER);
				}
				if(verbose){
					e.printStackTrace();
				}
			}
		});

	}

	private static void openPopupIntent(Activity activity, GaltaFenAnimation animation, String appId, String passedClientId, String url, int adType) {
		Intent i = new Intent(activity, OfferPopupActivity.class);
		Bundle extras = new Bundle();
		extras.putString("clickURL", url);
		// conversionType carries the ordinal of GaltaFenAdType, not its name, so it depends on the
		// declaration order of the constants.
		extras.putInt("conversionType", adType);
		extras.putString("APP_ID_EXTRA",appId);
		extras.putString("CLIENT_ID_EXTRA",passedClientId);
		if (animation != null) {
			extras.putParcelable("ANIMATION_EXTRA",animation);
		} else {
			// This helper always falls back to the rotate animation, whatever the incentive type.
			extras.putParcelable("ANIMATION_EXTRA",new GaltaFenRotateAnimation(activity));
		}
		i.putExtras(extras);
		activity.startActivity(i);
	}

	private static void openSponsoredByDialogIntent(Activity activity, GaltaFenAnimation animation,String appId,
			String passedClientId, String customParams, String usrStat, String level, GaltaFenSponsoredBy sponsoredByObj, Bitmap brandImg) {
		Intent i = new Intent(activity, SponsoredByDialogActivity.class);
		Bundle extras = new Bundle();
		if (animation != null) {
			extras.putParcelable("ANIMATION_EXTRA", animation);
		} else {
			extras.putParcelable("ANIMATION_EXTRA",new GaltaFenRotateAnimation(activity));
		}
		extras.putString("APP_ID_EXTRA",appId);
		extras.putString("CLIENT_ID_EXTRA", passedClientId);
		extras.putString("CUSTOM_PARAMS_EXTRA", customParams);
		extras.putString("USR_STAT_EXTRA", usrStat);
		extras.putString("LEVEL_EXTRA", level);
		extras.putParcelable("SPONSORED_BY_OBJ_EXTRA", sponsoredByObj);
		extras.putParcelable("SPONSORED_BY_BRAND_IMG_EXTRA", brandImg);
		i.putExtras(extras);
		activity.startActivity(i);
	}

	/**
	 * Each text comes from localisation and falls back to the built-in default for its key.
	 */
	private static void showOptOutDialog(Activity activity) {
		String title = GaltaFenLocalisation.getLocalisedString("OPT_OUT_TITLE",
				GaltaFenLocalisation.getDefaultValueForKey("OPT_OUT_TITLE"));
		String subtitle = GaltaFenLocalisation.getLocalisedString("ANDROID_OPT_OUT_TEXT",
				GaltaFenLocalisation.getDefaultValueForKey("ANDROID_OPT_OUT_TEXT"));
		String ok = GaltaFenLocalisation.getLocalisedString("OK", GaltaFenLocalisation.getDefaultValueForKey("OK"));
		GaltaFenUtils.showCustomDialog(activity, title, subtitle, ok);
	}

	private static final String passClientId(Context activity, String clientId) {
		// Only null triggers generation; an empty clientId is passed on unchanged.
		return clientId == null ? GaltaFenUtils.generateClientId(activity) : clientId;
	}

	private static void internalShowSingleOffer(Activity activity, GaltaFenAnimation animation, GaltaFenAdType adType, String appId,
			String passedClientId, String customParams, String advertiserId, String usrStat, String level, boolean isIncentivised) {

		// AUTO_SELECT, and any other type, leaves adTypeString null.
		String adTypeString = null;
		if (adType == GaltaFenAdType.VIDEO) {
			adTypeString = "VIDEO";
		} else if (adType == GaltaFenAdType.APP_INSTALL) {
			adTypeString = "APP_INSTALL";
		}
		// The incentive flag selects between the incentivised and non-incentivised single-offer
		// URL formats.
		String finalURL = GaltaFenUtils.getFinalAdRequestUrl(isIncentivised? GaltaFenUtils.GET_SINGLE_OFFER_URL_FORMAT : GaltaFenUtils.GET_NON_INCENT_SINGLE_OFFER_URL_FORMAT, adTypeString, appId, passedClientId,customParams,usrStat,level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "show single offer finalURL: " + finalURL);
		}
		showSingleOffer(activity, animation, finalURL,appId, passedClientId,isIncentivised);

	}

	private static void internalShowOfferWall(Activity activity,String appId,String customParams, String advertiserId, String passedClientId, String usrStat,
			String level) {
		// The offer wall receives the advertising id together with the given or generated client
		// id, plus the optional parameters, which may be null.
		Intent showOffersIntent = new Intent(activity, OfferWallActivity.class);
		showOffersIntent.putExtra("APP_ID_EXTRA",appId);
		showOffersIntent.putExtra("CLIENT_ID_EXTRA", passedClientId);
		showOffersIntent.putExtra("ADVERTISER_ID_EXTRA", advertiserId);
		showOffersIntent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
		showOffersIntent.putExtra("USR_STAT_EXTRA", usrStat);
		showOffersIntent.putExtra("LEVEL_EXTRA", level);
		activity.startActivity(showOffersIntent);
	}

	private static void internalGetCountForAdType(Activity activity, int countType, GaltaFenAdType adType, String appId,
			String customParams, GaltaFenCountListener listener, String advertiserId, String passedClientId, String usrStat, String level) {
		// VIDEO and APP_INSTALL pass through unchanged. AUTO_SELECT becomes "APP_INSTALL_VIDEO"
		// for popup counts (countType 1) and stays null for offer counts.
		String adTypeString = null;
		if (adType == GaltaFenAdType.VIDEO) {
			adTypeString = "VIDEO";
		} else if (adType == GaltaFenAdType.APP_INSTALL) {
			adTypeString = "APP_INSTALL";
		}else if(countType == 1){
			adTypeString = "APP_INSTALL_VIDEO";
		}
		String finalURL = GaltaFenUtils.getFinalAdRequestUrl(GaltaFenUtils.GET_COUNT_OFFER_URL_FORMAT, adTypeString, appId, passedClientId,customParams, usrStat, level, advertiserId, null);
		if (verbose) {
			Log.i(TAG, "internalGetCountForAdType finalURL: " + finalURL);
		}
		internalServerGetCount(activity, finalURL, countType, listener);
	}
}
