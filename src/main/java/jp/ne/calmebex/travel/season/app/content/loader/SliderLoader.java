/*
 * Loads the slider JSON for one service and turns it into a SliderEntity, with caching on.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import java.io.IOException;

import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SliderLoader extends JsonLoaderBase<SliderEntity>{

	public SliderLoader(String serviceId) {
		// The service ID becomes the first path segment: service "abc" requests
		// "abc/json/slider.json" under the base URL.
		super(serviceId + "/json/slider.json", true);
	}

	@Override
	protected SliderEntity handleJson(JSONObject json) throws IOException, JSONException {
		return new SliderEntity(json);
	}
}
