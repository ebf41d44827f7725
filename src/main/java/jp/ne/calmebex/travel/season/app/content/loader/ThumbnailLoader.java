/*
 * Loads thumbnail JSON from a path the caller gives as is, and builds a ThumbnailEntity from it,
 * with caching on.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import java.io.IOException;

import jp.ne.calmebex.travel.season.app.content.entity.ThumbnailEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThumbnailLoader extends JsonLoaderBase<ThumbnailEntity>{

	public ThumbnailLoader(String path) {
		super(path, true);
	}

	@Override
	protected ThumbnailEntity handleJson(JSONObject json) throws IOException, JSONException {
		return new ThumbnailEntity(json);
	}
}
