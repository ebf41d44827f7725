/*
 * Builds each loader's GET request by joining a shared base URL with the loader's path, and passes
 * the cache flag on to ContentLoader.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.content.ContentLoader;

import org.apache.http.client.methods.HttpGet;

public abstract class ContentLoaderBase<T> extends ContentLoader<T> {

	// ----------------------------------------------------------------------------
	// すべてのコンテンツ取得で共通となるベースURL。
	// 各ローダーのパスはこのURLに連結して取得先とする。
	// ----------------------------------------------------------------------------

	private static final String BASE_URL = AppConfig.getBaseUrl();
	
	public ContentLoaderBase(String path, boolean useCache) {
		// Plain string concatenation with no separator added, so base "B/" and path
		// "s/json/slider.json" become "B/s/json/slider.json".
		super(new HttpGet(BASE_URL + path), useCache);
	}

}
