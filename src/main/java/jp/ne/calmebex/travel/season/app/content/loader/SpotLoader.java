/*
 * Loads a spot's JSON from the given path into a SpotEntity. Unlike the other JSON loaders here,
 * it passes false for the cache flag.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import java.io.IOException;

import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpotLoader extends JsonLoaderBase<SpotEntity> {

	public SpotLoader(String path) {
		super(path, false);
	}

	@Override
	protected SpotEntity handleJson(JSONObject json) throws IOException, JSONException {
		return new SpotEntity(json);
	}

}
