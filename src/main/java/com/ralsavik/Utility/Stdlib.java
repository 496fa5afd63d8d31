/*
 * Static helpers shared across the app: building signed command requests for the server, device
 * and version identity, lenient parsing and string escaping, Base64 and Java object serialization,
 * bitmap cropping and rounding, and one shared progress dialog. Many methods read the Context
 * stored by setApplication, which must be called before getVersion, createCommandURLRequest,
 * generateDeviceId, getLocalizedString or the activity-indicator methods. A command request
 * combines getVersion, getLanguage and MD5String. Secure commands also use
 * getDeviceUniqueIdentifier, which caches part of the ID that generateDeviceId keeps in shared
 * preferences. Static state kept between calls includes the movie size, the cached device ID, the
 * progress dialog and the context.
 */
package com.ralsavik.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralsavik.TCLive.R;

import app.network.api.CommonUtils;

import logging.core.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so callers use it without an instance.
 */
public class Stdlib {
	
	
	/**
	 * Appended after user ID, command and status before MD5 hashing in createCommandURLRequest to
	 * produce the key query value; changing it changes every key sent.
	 */
	public static final String PASSWORD_MD5_CRACK = "<request-key-salt>";
	
	public static final String LIVE_TYPE_CODE = "1";
	
	public static final String PREFS_NAME = "TCViewer";
	
	//チャットテキストサイズ
	public static final int DEFAULT_FONT_SIZE = 13;
	
	/**
	 * getVersion returns this in place of the package version name on API levels 11 through 13,
	 * unless forceAndroid2Version is set.
	 */
	public static final String ANDROID_3X_SPECIAL_VERSION = "3.997";
	
	//アプリの種別
	public static final boolean  IS_BORADCASTER = true;
	
	//Need to relogin in
	public static final int NEED_LOGIN_VERSION = 3;
	
	public static final float DATA_RECEIVE_RESTART_INTERVAL = 5.0f; 
	
	public static final int  DATA_RECEIVE_CONFIRM_BUFFER = 5;
	
	public static final String APPLICATION_IDENTIFIER = "TCLiveAndroid";
	
	//バックグランドに回した後、何秒でタイムアウトするか
    public static final int BACKGROUND_LIVE_DISABLED_WAIT_TIME = 8; //秒
    
    public static final int DEFAULT_FRAMERATE = 12;
    
    public static final int TWIT_ITEMS_TO_STORE = 100;
    
    public static final float ALERT_TEXT_TO_SHOW = 10;
    
    public static final float STATUS_TEXT_TO_SHOW = 15;
    
    public static final int RETRY_NUM_FOR_TWITTER_SERVER_ERROR = 3;
    
    public static final float HTTP_DEFAULT_TIMEOUT = 8.0f;
    
    public static final float HTTP_TWITTER_DEFAULT_TIMEOUT = 15.0f;
    
    public static final float DEFAULT_MAX_SEND_FRAME_RATE = 10.0f;
    
    /*** Max tweet to show in timeline *************/
    public static final int MAX_ITEMS_TO_FETCH_IN_TIMELINE = 30;
    
    public static final int MAX_ITEMS_TO_FETCH_IN_MENTIONS = 20;
    
    public static final int MAX_ITEMS_TO_VIEW_IN_PAGE = 100;
    
    public static final String TCVIEWER_CLASS_V3 = "com.ralsavik.TCViewer.TCViewerApp";
    
    public static final String TCVIEWER_CLASS_V4 = "com.ralsavik.TCViewer.ui.main.MainActivity";
    
    
    //Live Specification
    public static final int MOVIE_HEIGHT_HQ = 270;
    
    public static final int MOVIE_WIDTH_HQ = 480;
    
    /**
     * Not final: set_movie_size overwrites this and MOVIE_WIDTH, so readers see the last size set,
     * starting at 320 by 180.
     */
    public static int MOVIE_HEIGHT = 180;
    
    public static int MOVIE_WIDTH = 320;
    
    public static final long IMAGE_DATA_SEND_FRAME_RATE = 60;
    
    public static final float REAL_MAX_SEND_FRAME_RATE = 30.0f;
    
    public static final float DEFAULT_SEND_FRAME_RATE = 10.0f;
    
    public static final float DEFAULT_SEND_FRAME_RATE_VP8 = 10.0f;
    
    public static final float DEFAULT_AUDIO_ONLY_FRAME_RATE = 1.0f;
    
    public static final long IMAGE_DATA_SEND_INTERVAL = 16;
    
    public static final float SOUND_RECORDER_LATENCY = 0.08f;
    
    public static final int DATA_RECEIVER_SERVER_PORT = 8092;
    
    public static int SHOW_REVIEW_AFTER_APP_INSTAL = 60*60*24*7; //seven days in seconds
    
    public static int CHECK_OFFICIAL_FOLLOW_INTERVAL = 60*60*24*60; //sixty days in seconds
    
    /**
     * Width and height pair passed to set_movie_size; the fields are package-private and read
     * there directly.
     */
    public static class  CGSize {
    	public CGSize(int _width,int _height) { width = _width;height = _height; }
    	int width,height;
    }
    
    /**
     * Fixed at false, so every server method below returns its release branch.
     */
    public static boolean isDebug() {
    	
    	return false;
    	 
    }
    
    /******************* NETWORK RELATED *************************/
    
    public static final String SUPPORT_SERVER() {
    	// Both branches return the same host; non-secure commands prefix it with a language code
    	// and a dot, such as "en.".
    	if(isDebug())
    		return "twitcasting.tv";
    	
    	return "twitcasting.tv";
    	
    }
    
    /**
     * Commands whose name contains "secure" are sent to the HTTPS base returned here.
     */
    public static final String SUPPORT_SERVER_SSL_URL() {
    	
    	if(isDebug())
    		return "http://twitcasting.tv";
    	
    	
    	return "https://ssl.twitcasting.tv";
    }
    
    /**
     * The three %s slots map to the lang, app and ver query values, so callers must format with
     * three arguments in that order.
     */
    public static final String MAINTENANCE_URL_FORMAT() {
    	
    	if(isDebug())
    		return "http://dev.maintenance.example/maintenance.php?mode=api&lang=%s&app=%s&ver=%s";
    	
    	return "http://api.maintenance.example/maintenance.php?mode=api&lang=%s&app=%s&ver=%s";
    }
    
    public static final String STREAM_SERVER_URL() {
    	
    	if(isDebug())
    		return "http://twitcasting.tv/streamserver.php";
    	
    	return "http://twitcasting.tv/streamserver.php";
    	
    }
    
    
    /**
     * Unlike the other hosts, the debug and release values differ here, so changing isDebug
     * changes the short-URL host.
     */
    public static final String SHORTURL_SERVER() {
    	if(isDebug())
    		return "moi.twitcasting.tv";
    	return "cas.st";
    	
    }
    
    public static final String UPDATE_SERVER_URL() {
    	
    	if(isDebug())
    		return "http://twitcasting.tv/tcandroidupdate.php";
    	
    	return "http://twitcasting.tv/tcandroidupdate.php";
    }
    
    /**
     * One %s slot, filled by the caller with String.format.
     */
    public static final String TWITCASTING_URL_FORMAT() {
    	
    	if(isDebug())
    		return "http://twitcasting.tv/%s";
    	
    	return "http://twitcasting.tv/%s";
    	
    }
    
    /**
     * Targets usercommand.php; the seven-argument overload describes how the request is signed and
     * laid out.
     */
    public static  HttpPost createCommandURLRequest(String userid,String socialid,String command,String status,String parameter,String ssid) {
    	
    	return createCommandURLRequest(userid, socialid, command, status, parameter, ssid, "usercommand.php");
    	
    }
    
    /**
     * Same as getVersion(false), so API 11 to 13 report the fixed special version; this is the
     * value sent as version in command requests.
     */
    public static  String getVersion() {
    	return getVersion(false);
    }
    
    /**
     * On API 11 to 13 the fixed special string wins unless forceAndroid2Version is true. Otherwise
     * it reads the package versionName through mContext and falls back to an empty string if the
     * package lookup fails.
     */
    public static  String getVersion(boolean forceAndroid2Version) {
    	
    	if(forceAndroid2Version==false && isAndroid3x()) {
    		return ANDROID_3X_SPECIAL_VERSION;
    	}
    	
    	 String version = "";
		 try {
		 	 PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),PackageManager.GET_ACTIVITIES);
		 	 version = pi.versionName;
		 }
		 catch(PackageManager.NameNotFoundException e) {
		   		 	
		 }
		 
		 return version;
    	
    }
    
    /**
     * Builds a POST whose key is the MD5 of userID, command, status and the salt constant.
     * Commands containing "secure" go to the HTTPS base, with parameter moved into the POST body
     * plus the device ID. All others go to a language subdomain, with parameter appended to the
     * query string. A null parameter becomes empty, which for non-secure commands leaves a
     * trailing "&" on the URL.
     */
    public static HttpPost  createCommandURLRequest(String userID,String socialid,String command,String status,String parameter,String ssid,String phpFileName)	{
		
        String serverURL;
        
        if(parameter ==null)
        	parameter = "";
        
		// Hashing uses the raw user ID; the URL encoding below affects only the uid query value.
		String tempString = userID +  command + status + PASSWORD_MD5_CRACK;
		
		String lang = CommonUtils.getCountryCode(mContext);
		
		// The country code is kept only if it is one of these five, otherwise "en" is used: "ko"
		// stays "ko", while "fr" becomes "en".
		String twitcasting_lang = Arrays.asList("ja","en","pt","es","ko").contains(lang) ? lang : "en"; 
		
		// If UTF-8 encoding throws, the unencoded ID is used and the exception is only logged.
		try {
			userID = URLEncoder.encode(userID,"UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			Logger.logException(e);
		}
		
		// Only the substring test decides the branch, so any command name containing "secure"
		// takes this path.
		if(command.contains("secure"))
			 serverURL = SUPPORT_SERVER_SSL_URL() +  "/" + phpFileName + "?c="+command+"&key=" + Stdlib.MD5String(tempString) + "&uid="+userID+ "&socialid="+socialid+"&ln="+twitcasting_lang;
		else
			//Other commands go to the language host, over HTTPS as well, with the parameters in the URL
			serverURL = "https://" + twitcasting_lang + "."  + SUPPORT_SERVER() +  "/" + phpFileName + "?c="+command+"&key=" + Stdlib.MD5String(tempString) + "&uid="+userID+ "&socialid="+socialid+"&ln="+twitcasting_lang + "&" + parameter;
		
		HttpPost post;
		post = new HttpPost(serverURL);
		
		// These fields go in the form body for every command. Here ln is the device language from
		// getLanguage, while the URL ln is the restricted five-language code.
		ArrayList <NameValuePair>postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("ssid",ssid));
        postValues.add(new BasicNameValuePair("app", APPLICATION_IDENTIFIER));
        postValues.add(new BasicNameValuePair("version", Stdlib.getVersion()));
        postValues.add(new BasicNameValuePair("p", status));
        postValues.add(new BasicNameValuePair("ln", Stdlib.getLanguage()));
        postValues.add(new BasicNameValuePair("devtype", "android")); //send device type
        
        postValues.add(new BasicNameValuePair("apilevel", String.valueOf(Build.VERSION.SDK_INT)) );
       	//Use a post variables instead of get variables
        if(command.contains("secure")) {
        	// Example: "a=1&b=x=y&c" yields the fields a=1 and b=x=y, and c is dropped because it
        	// has no '='. Values are taken as written, not URL-decoded, and UrlEncodedFormEntity
        	// encodes them.
        	String []splits = parameter.split("&");
        	for(String s:splits) {
        		String temp[] = s.split("=",2); //limit 2 keeps '=' inside values
        		if(temp.length==2)
        			postValues.add(new BasicNameValuePair(temp[0],temp[1]));
        	}
        	
        	//Add Unique device id
        	postValues.add(new BasicNameValuePair("did", Stdlib.getDeviceUniqueIdentifier()) );
        }
        
		// If building the entity throws, the exception is swallowed and the request is returned
		// with no body.
		try {
        	post.setEntity(new UrlEncodedFormEntity(postValues,"UTF-8"));
        }
        catch(Exception e ) {
        	
        }
        
        return post;
	}
    
    /**
     * Only configures a client with these credentials for any host, realm and scheme; no request
     * is made here, and the caller issues its own requests on the returned client.
     */
    public static DefaultHttpClient createURLRequest(String serviceURL,String username,String password) {
    	
    	DefaultHttpClient loginClient = null;
    	loginClient = new DefaultHttpClient();
		
		loginClient.getCredentialsProvider().setCredentials(AuthScope.ANY,new UsernamePasswordCredentials(username,password));
    	
    	return loginClient;
    	
    }
    
    /**
     * Seconds since the epoch, truncated and narrowed to int.
     */
    public static int timeIntervalSince1970() {
    	Date today = new Date();
    	long temp = today.getTime() / 1000;
    	return (int)temp;
    }
    /**
     * Returns point minus now in seconds, so past dates give negative values: a point 2.5 s ago
     * yields about -2.5.
     */
    public static float timeIntervalSinceNow(Date point) {
    	 Calendar currentCalendar = Calendar.getInstance();
    	 long currentTime = currentCalendar.getTimeInMillis();
    	 currentCalendar.setTime(point);
    	 Float interval = new Float(currentCalendar.getTimeInMillis()-currentTime)/1000.0f;
    	 return interval;
    }
    
    /**
     * Returns pt1 minus pt2 in seconds, positive when pt1 is later.
     */
    public static float timeIntervalSinceDate(Date pt1,Date pt2) {
    	return (new Float(pt1.getTime() - pt2.getTime())/1000.0f);
    }

    
    /**
     * The first two letters of the default locale's lowercased language code, such as "ja"; sent
     * as ln in the command request body.
     */
    public static String getLanguage() {

    	  return Locale.getDefault().getLanguage().toLowerCase().substring(0,2);
    }
    
    //Return value
    public static String getLocalizedString(int id) {
    	// Reads from mContext, so setApplication must have run first.
    	return mContext.getResources().getString(id);
    }
    
    /**
     * Goes through parseFloat, so "4.1" gives 4.1, while a three-part release such as "4.0.3"
     * cannot be parsed and yields 0.
     */
    public static float getOSVersion() {
    	
    	return parseFloat(Build.VERSION.RELEASE);
    	
    }
    
    public static void set_movie_size(CGSize size) {
    	MOVIE_WIDTH  = size.width;
    	MOVIE_HEIGHT  = size.height;
    }
    
    /**
     * Lenient parsers: any failure, including null input, returns zero instead of throwing, so
     * callers cannot tell "0" from bad input.
     */
    public static float parseFloat(String s) {
    	try {
    		
    		return Float.parseFloat(s);
    		
    	}
    	catch(Exception e) {
    	}
    	
    	return 0.0f;
    }
    public static int parseInt(String s) {
    	
    	try {
    		
    		return Integer.parseInt(s);
    		
    	}
    	catch(Exception e) {
    	}
    	
    	return 0;
    }
    
    public static long parseLong(String s) {
    	
    	try {
    		
    		return Long.parseLong(s);
    		
    	}
    	catch(Exception e) {
    	}
    	
    	return 0;
    }
    /**
     * Prepares text for a quoted string literal. It unescapes &amp; first, then doubles
     * backslashes before adding new ones, so the added escapes are not doubled again. CR LF pairs
     * are replaced before lone LF and CR, so "a\r\nb" gives one backslash-n, not two. Null yields
     * an empty string.
     */
    public static String escapeJavaString(String data) {
    	
    	if(data==null)
    		return "";
    	
    	data = data.replaceAll("&amp;", "&").replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    	
    	return data.replace("\r\n","\\n").replace("\n","\\n").replace("\r","\\n");

    }
    
    /**
     * Splits on '&' and URL-decodes each key and value. For "a=1&b&c=x%20y" it stores a="1" and
     * c="x y", and b is skipped. A repeated key keeps its last value because putString overwrites.
     * Null input yields an empty Bundle.
     */
    public static Bundle decodeQuery(String query) {
    	Bundle params = new Bundle();
    	if(query != null) {
    		String[] pairs = query.split("&");
    		for(String pair : pairs) {
    			String[] keyValue = pair.split("=", 2);
    			if(keyValue.length < 2)
    				continue; //skip entries without a value
    			String key;
    			String value;
    			try {
    				key = URLDecoder.decode(keyValue[0], "UTF-8");
    				value = URLDecoder.decode(keyValue[1], "UTF-8");
    			}
    			catch(UnsupportedEncodingException e) {
    				key = keyValue[0];
    				value = keyValue[1];
    			}
    			params.putString(key, value);
    		}
    	}
    	return params;
    }
    
    public static boolean isCameraAvailable() {
    	
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { //Camera must be enabled from android 2.2
         	   return true;
    	}
    	
    	return false;
    	
    }
    
    /**
     * True only for API levels 11 to 13.
     */
    public static boolean isAndroid3x() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
    /**
     * Only API 13 and below are handled, through reflection on internal webkit classes; newer
     * levels return false without changing anything.
     */
    public static boolean setProxy(WebView webView,String host, int port) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {   // Android 3.2 - API 13, 3.1, 3.0 - API 12, 11
            return setProxyUpToHC(webView,host, port);
        }

        return false;
    }
    
    @SuppressWarnings("unchecked")
	private static boolean setProxyUpToHC(WebView webview, String host, int port) {
        Logger.log("Setting proxy with <= 3.2 API.");
        HttpHost proxyServer = new HttpHost(host, port);
        Class networkClass = null;
        Object network = null;
        try {
            networkClass = Class.forName("android.webkit.Network");
            if (networkClass == null) {
            	Logger.log("failed to get class for android.webkit.Network");
                return false;
            }

            Method getInstanceMethod = networkClass.getMethod("getInstance", Context.class);
            if(getInstanceMethod  == null) {
            	Logger.log("failed to get getInstance method");
            }

            network = getInstanceMethod.invoke(networkClass, webview.getContext());
        }
        catch (Exception ex)
        {
        	Logger.log("error getting network: " + ex);
            return false;
        }

        if (network == null)
        {
        	Logger.log("error getting network: network is null");
            return false;
        }

        Object requestQueueObject = null;
        try {
            Field requestQueueField = networkClass.getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValueSafely(requestQueueField, network);
            if (requestQueueObject == null) {
            	Logger.log("Request queue is null");
                return false;
            }
        } catch (Exception e) {
        	Logger.log("error getting field value");
            return false;
        }

        Class<?> requestQueueClass = null;
        Field proxyHostField = null;
        try {
            requestQueueClass = Class.forName("android.net.http.RequestQueue");
            proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Exception e) {
        	Logger.log("error getting proxy host field");   
            return false;
        }

        // The previous accessibility flag is restored in finally, whether or not the write
        // succeeds.
        boolean temp = proxyHostField.isAccessible();
        try {
            proxyHostField.setAccessible(true);
            proxyHostField.set(requestQueueObject, proxyServer);
        } catch (Exception e) {
        	Logger.log("error setting proxy host");
        	return false;
        } finally {
            proxyHostField.setAccessible(temp);
        }

        Logger.log("Setting proxy with <= 3.2 API successful!");
        return true;
    }

    /**
     * Opens the field temporarily to read a private value, then restores the previous
     * accessibility flag.
     */
    private static Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException, IllegalAccessException {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);

        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);

        return result;
    }
    
    /**
     * Returns a 32-character ID. The first call stores it under SAVEDUNIQUEID in the TCViewer
     * preferences, and later calls return that stored value unchanged. A new ID hashes the Wi-Fi
     * MAC address plus the Android ID, or a random int when both are shorter than 12 characters.
     */
    public static String generateDeviceId() {
    	String saveString = null;
    	if(mContext != null)  {
	    	//Try to read saved string
	        SharedPreferences settings =  mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        
	        saveString = settings.getString("SAVEDUNIQUEID", null);
	        
	        if(saveString != null) {
	        	Logger.log(">>%%>>> GOT DEVICE SAVED ID " + saveString);
	        	return saveString;
	        }
    	}
        
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        
        if(macAddress == null)
        	macAddress = "";
        
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
        // This one Android ID value is treated as absent and replaced with an empty string.
        if(androidId == null || androidId.equals("9774d56d682e549c"))
        	androidId = "";
        
        Random r = new Random();
        int random = r.nextInt(); //Just random
        String ssid = "" + random;
        // Concatenation is used when either part has 12 or more characters. For example, a
        // 17-character MAC with an empty Android ID still uses the MAC; only when both are short
        // does the random number stay.
        if(macAddress.length() < 12 && androidId.length() < 12)
        	;
       else {
    	   ssid = macAddress + androidId;
    	   Logger.log(">>>%%>>>>>> DEVICE ID " + macAddress + " " + androidId);
       }
        
    	//The created unique device ID: 24 hash characters plus an 8 character check part
        String md5 =  Stdlib.MD5String(ssid).substring(0, 24);
        
        // The check part depends only on the hash part: MD5 of "&$" plus the 24 hash characters,
        // keeping the first 8.
        String check =  Stdlib.MD5String("&$"+md5).substring(0, 8);
        
        // When the hash equals this fixed value, both parts are rebuilt from the random int
        // instead.
        if(md5.equals("cf95dc53f383f9a836fd749f")) {
        	md5 =  Stdlib.MD5String( "" + random).substring(0, 24);
        	check =  Stdlib.MD5String("&$"+md5).substring(0, 8);
        	Logger.log(">>>% DEVICE FAIL " + md5 + " " + check);
        }
        
        if(mContext != null) {
        	//Save the unique ID so later calls return the same value
        	SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        	editor.putString("SAVEDUNIQUEID", md5 + check);
        	// commit writes synchronously, so the ID is on disk before it is returned.
        	editor.commit();
        	Logger.log(">>%%>>> SAVED DEVICE UNIQUE ID " + md5 + check);
        }
        return md5 + check;
        
    }
    /**
     * Process-wide cache of the 24-character hash part, filled on first use.
     */
    private static String uniqueDeviceId = null;
    
    /**
     * Keeps only the hash part of the generated ID, dropping the 8-character check; this is what
     * secure command requests send as did.
     */
    public static String getDeviceUniqueIdentifier() {
    	if(uniqueDeviceId==null) {
	    	uniqueDeviceId = generateDeviceId().substring(0, 24);
    	}
    	
    	return uniqueDeviceId;
    }
    
    
    
    
	/**
	 * One dialog is shared by the whole app; showing a new one first dismisses the old one.
	 */
	private static ProgressDialog  mProgressDialog = null;
	
	
	/**
	 * Failures are swallowed, for example when the activity can no longer show a dialog. The
	 * message is read through mContext, so setApplication must have run.
	 */
	static public void showActivityIndicator(Activity activity,int  string_id) {
				
		try {
			hideActivityIndicator();
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setMessage(mContext.getString(string_id));
			mProgressDialog.show();
		}
		catch(Exception e) {
			
		}
	}
	public static void showActivityIndicator(Activity activity) {
		showActivityIndicator(activity,R.string.message_activity_title);
	}
	/**
	 * Does nothing when no dialog is showing; a null message restores the default title string.
	 */
	public static void updateActivityIndicator(String message) {
		
		if(mProgressDialog != null) {
			if(message == null) 
				mProgressDialog.setMessage(mContext.getString(R.string.message_activity_title));
			else 
				mProgressDialog.setMessage(message);
		}
		
	}
	/**
	 * Errors from dismiss are ignored, and the reference is cleared either way, so the next show
	 * starts fresh.
	 */
	public static void hideActivityIndicator() {
		
		if(mProgressDialog !=null) {
			
			try {
				mProgressDialog.dismiss();	
			}
			catch(Exception e) {
				
			}
			
			mProgressDialog = null;
			
		}
		
		
	}
	/**
	 * Each byte is masked to 0..255 and printed as two lowercase hex digits, so {0x0a, 0xff} gives
	 * "0aff"; an empty array gives "".
	 */
	public static String getHexRepresentation(byte[] b) {
		
		String result = "";
		for(int i = 0;i < b.length; i++) {
			result += String.format("%02x", b[i] & 0xFF);
		}
		return result;
		
	}
    /**
     * Returns the 32 lowercase hex characters of the MD5 digest of the UTF-8 bytes. It falls back
     * to default-charset bytes if UTF-8 encoding throws, and returns "" if MD5 is unavailable.
     * generateDeviceId takes substrings of this result, so its length must stay 32.
     */
    public static String MD5String(String text) {
    	 MessageDigest md;
    	 byte [] input;
		try {
			md = MessageDigest.getInstance("MD5");
			try { 
				md.update(text.getBytes("utf-8"));
			}
			catch(Exception e) {
				md.update(text.getBytes());
			}
			
		} catch (NoSuchAlgorithmException e) {
			Logger.logException(e);
			return "";
		}
		
		input = md.digest();
		   
		   
			StringBuffer hexString = new StringBuffer();
		    for (int i=0;i<input.length;i++) {
		    	String temp = Integer.toHexString(0xFF & input[i]);
		    	
		    	// Pads a single digit such as "a" to "0a", so each byte adds exactly two
		    	// characters.
		    	while(temp.length()<2) {
		    		temp = "0"+temp;
		    	}
		    	
		    	hexString.append(temp);
		    }
		   
		    return hexString.toString();
    }
    
    public static String stringEncodedWithBase64(byte data[]) {
		return Base64.encodeBytes(data);
    }
    
  
    /**
     * message is placed in the markup as-is, so any tags inside it are rendered.
     */
    public static String getWebPageWithMessage(String message) {
    	return "<html><body style=\"background-color:#fff\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=1\"><h3 style=\"padding: 100px 30px;text-align:center;color:#999;\">"  + message + "</h3></body></html>";
    }
    
    public static String getWebPageWithMessageShort(String message) {
    	return "<html><body style=\"background-color:#eee\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=1\"><h5 style=\"text-align:center;color:#999;\">"  + message + "</h5></body></html>";
    }
    
    /**
     * Center-crops to the target aspect ratio, then scales to width by height, using the larger
     * scale factor so the crop fills the target. For a 640x480 bitmap to 320x180, scale_x is 0.5
     * and scale_y is 0.375, so scale is 0.5 and the y offset is (480-360)/2 = 60. The 640x360 crop
     * is scaled by 0.5. Non-positive sizes return the input unchanged.
     */
    public static Bitmap cropAndResizeBitmap(Bitmap bitmap,float width,float height) {
    	if(width  <= 0 || height <= 0  || bitmap.getWidth() <= 0 || bitmap.getHeight() <=0)
    		return bitmap;
    	

    	float x = 0,y = 0; //Show Top
    	
    	//Calucate Scale
    	float incrs_width = bitmap.getWidth();
    	float incrs_height = bitmap.getHeight();
    	
    	float scale_x = (float)width / incrs_width;
    	float scale_y = (float)height/incrs_height;
    	float scale = 1.0f;
    	Matrix matrix = new Matrix();
    	
    	if(scale_x > scale_y) {
    		scale = scale_x;
    		y = (float)(incrs_height - (float)height/scale)/2.0f;
    	}
    	else {
    		scale = scale_y;
    		x = (float)(incrs_width - (float)width/scale)/2.0f;
    	}
    	
    	
    	int crop_width     = (int)((float)width / scale);
    	int crop_height    = (int)((float)height / scale);
    	
    	// With a large scale, the division can round a crop side down to zero, which createBitmap
    	// would reject.
    	if(crop_width <= 0 || crop_height <= 0)
    		return bitmap;
    	
    	
    	matrix.postScale(scale,scale);
    	Logger.log("BITMAP " + scale +" " + x + " "+ y + " " + crop_width + " " + bitmap.getWidth());
    	//Set to height as image width will be limit
    	Bitmap cropped_image = Bitmap.createBitmap(bitmap,(int)x,(int)y,(int)crop_width,(int)crop_height,matrix,true);
    	// This final resize absorbs rounding from the int casts, so the result is exactly width by
    	// height.
    	return Bitmap.createScaledBitmap(cropped_image,(int)width,(int)height,true); 
    	
    }
    
    /**
     * Draws an opaque rounded rectangle, then draws the source with SRC_IN, so only pixels inside
     * that shape remain. Square inputs become circles. The radius uses int division, so a width of
     * 101 gives 50.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	Paint paint = new Paint();
    	Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF rectF = new RectF(rect);
    	float radius = bitmap.getWidth() / 2; //half width gives a circle for square images
    	paint.setAntiAlias(true);
    	canvas.drawARGB(0, 0, 0, 0);
    	paint.setColor(0xff424242);
    	canvas.drawRoundRect(rectF, radius, radius, paint);
    	//Keep only the source pixels inside the rounded shape
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, rect, rect, paint);
    	return output;
    }
    
    /**
     * Decodes twice so double-escaped entities resolve fully: "&amp;lt;" becomes "&lt;" after the
     * first pass and "<" after the second. fromHtml also drops markup tags.
     */
    public static String getHtmlSpecialCharsToString(String specialHTMLString) {
    	
    	return Html.fromHtml(Html.fromHtml(specialHTMLString).toString()).toString();
    	
    }
    
    
    /**
     * Must run before any method that reads mContext; the context stays referenced by the static
     * field until this is called again.
     */
    public static void setApplication(Context context) {
    		mContext = context;
    }
    
    private static Context  mContext = null;  //Get String Name in Resource
    
    /**
     * Measures width as EUC-JP byte count, where ASCII counts 1 and Japanese characters count 2,
     * so "aあ" gives 3. It falls back to UTF-8, then the default charset, if EUC-JP is unsupported.
     */
    public static int getStringWidth(String s) {
    	
    	try {
    		return s.getBytes("euc-jp").length;
    	}
    	catch(Exception e) {
    		
    	}
    	try {
    		return s.getBytes("utf-8").length;
    	}
    	catch(Exception e) {
    			
    	}
    	return s.getBytes().length;
    }
    
    /**
     * Encodes the UTF-8 bytes, or the default-charset bytes if UTF-8 encoding throws.
     */
    public static String stringEncodedWithBase64(String string) {
    	try {
    		return Base64.encodeBytes(string.getBytes("utf-8"));
    	}
    	catch(Exception e) {
    		
    	}
    	return Base64.encodeBytes(string.getBytes());
    }
    
    public static String stringByMatching(String s,String pattern) {
    	return stringByMatching(s,pattern,1);
    }
  
    /**
     * Returns the requested group of the first case-insensitive match, where . also matches
     * newlines. No match, or too few groups, gives ""; a group that took no part in the match
     * gives null. The pattern is compiled on every call.
     */
    public static String stringByMatching(String s,String pattern,int index) {
    	Pattern r = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  	 	Matcher m = r.matcher(s);
  	 	if (m.find( )) if(m.groupCount() >= index) return m.group(index);
  	 
  	 	return "";
    }
    
    
    public static void showToastMessage(Context appContext,String message) {
    	
    	Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    	
    }
    
    public static void showToastMessageLong(Context appContext,String message) {
    	
    	Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    	
    }
    
    
    /**
     * Java-serializes obj and Base64-encodes the bytes; unserializeString reverses this. Any
     * failure, such as a non-serializable field, returns "".
     */
    public static String serializeObject(Serializable obj) {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(bos);
	    	oos.writeObject(obj);
	    	oos.close();
	    	
	    	return new String(stringEncodedWithBase64(bos.toByteArray()));
		}
		catch (Exception e) {
			
		}
    	
    	return "";
    	
    }
    
    /**
     * Bad Base64 makes getDecodedBytes return null, which then fails inside the try, so any
     * decoding or reading failure yields null.
     */
    public static Serializable   unserializeString(String string) {
    	byte [] object = getDecodedBytes(string.getBytes());
    	ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(
					  new ByteArrayInputStream(object));
	    	Object o  = ois.readObject();
	    	ois.close();
	    	return ((Serializable)o); 
		}
		catch(Exception e) {
			
		}
    	return null;
    }
    
    /**
     * Uses the platform default charset, unlike stringEncodedWithBase64(String), which prefers
     * UTF-8.
     */
    public static String getEncodedString(String inputString) {
    	try {
    		return new String(Base64.encodeBytes(inputString.getBytes()));
    	}
    	catch(Exception e) {
    		
    	}
    	
		return "";
    	
    }
    
    /**
     * Returns null instead of throwing when the input is not valid Base64.
     */
    public static byte[] getDecodedBytes(byte [] bytes) {
    	try {
    		return Base64.decode(bytes);
    	}
    	catch(Exception e) {
    		
    	}
    	
    	return null;
    	
    }
    
    /**
     * Decodes the bytes as UTF-8; any failure returns "".
     */
    public static String getDecodedString(String encodedString) {
    	try  {
    		return new String(Base64.decode(encodedString),"utf-8");
    	}
    	catch(Exception e) {
    		
    	}
    	
    	return "";
    	
    }
    
    /**
     * Values returned by getAccountType.
     */
    public static final int ACCOUNT_TYPE_TWITTER = 0;
    public static final int ACCOUNT_TYPE_FACEBOOK = 1;
    public static final int ACCOUNT_TYPE_OTHER = 2;
    public static final int ACCOUNT_TYPE_INSTAGRAM = 3;
    
    /**
     * Prefixes are tested in order: "f:" maps to 1, "i:" to 3, any other colon to 2, and an ID
     * without a colon to 0. For example, "i:42" gives 3, "x:9" gives 2 and "12345" gives 0.
     */
    public static int getAccountType(String account_id) {
    	
    	if(account_id.startsWith("f:"))
    		return ACCOUNT_TYPE_FACEBOOK;
    	
    	if(account_id.startsWith("i:"))
    		return ACCOUNT_TYPE_INSTAGRAM;
    	
    	if(account_id.contains(":"))
    		return ACCOUNT_TYPE_OTHER;
    	
    	return ACCOUNT_TYPE_TWITTER;
    	
    }
    
    /**
     * Tries the pattern "EEE, dd MMM yyyy HH:mm:ss Z" first, then the English FULL, LONG, MEDIUM
     * and SHORT date formats in that order. It returns the first successful parse, or null if none
     * parse. New formatters are built on every call.
     */
    public static Date getDateFromString(String dateString) {
    	
    	SimpleDateFormat	twitterSdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    	
    	try {
    		Date date = twitterSdf.parse(dateString);
    		return date;
    		
    	}
    	catch(ParseException e) {
    		
    	}
    	
    	java.text.DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.ENGLISH);
    	
    	try {
    		Date date  =  df.parse(dateString);
    		return date;
    	}
    	catch(ParseException e) {
    		
    	}
    	
    	df = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH);
    	
    	try {
    		Date date  =  df.parse(dateString);
    		return date;
    	}
    	catch(ParseException e) {
    		
    	}
    	
    	df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    	
    	try {
    		Date date  =  df.parse(dateString);
    		return date;
    	}
    	catch(ParseException e) {
    		
    	}
    	
    	df = SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH);
    	
    	try {
    		Date date  =  df.parse(dateString);
    		return date;
    	}
    	catch(ParseException e) {
    		
    	}

    	return null;
    	
    }
    
    /**
     * Escapes single quote, forward slash, tab, backspace, newline, carriage return and form feed
     * with one backslash each, in that order.
     */
    public static String toJsonString(String string) {
    	
    	return string.replace("'", "\\'").replace("/","\\/").replace("\t","\\t").replace("\b", "\\b").replace("\n", "\\n").replace("\r","\\r").replace("\f","\\f");
    	
    }
 
}
