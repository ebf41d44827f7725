/*
 * Reads application settings from a resource bundle named after this class and returns each
 * setting as a string through its own static getter.
 */
package jp.ne.calmebex.travel.season.app;

import java.util.ResourceBundle;

/**
 * アプリケーション設定を保持するためのユーティリティクラス
 * 
 */
public class AppConfig {
	/**
	 * Loaded once during class initialization. Each getter below throws MissingResourceException
	 * if its key is absent from the bundle.
	 */
	public static final ResourceBundle bundle = ResourceBundle.getBundle(AppConfig.class.getSimpleName());

	/**
	 * ベース URL
	 * 
	 * @return
	 */
	public static String getBaseUrl() {
		return bundle.getString("BaseUrl");
	}

	/**
	 * GoogleMap呼び出しに使用する APIKEY
	 * 
	 * @return
	 */
	public static String getGoogleMapApiKey() {
		return bundle.getString("GoogleMapApiKey");
	}
	
	/**
	 * Google Analytics に使用するアカウント
	 * 
	 * @return
	 */
	public static String getGoogleAnalyticsAccount() {
		return bundle.getString("GoogleAnalyticsAccount");
	}

	/**
	 * 検索半径
	 * 
	 * @return
	 */
	public static String GetSearchRadius() {
		return bundle.getString("SearchRadius");
	}

}
