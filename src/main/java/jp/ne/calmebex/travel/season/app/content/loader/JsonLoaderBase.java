/*
 * Reads the response body as UTF-8 text, parses it as one JSON object and hands that to the
 * subclass's handleJson. JSON errors, whether from parsing or from handleJson, are logged and
 * rethrown as IOException, so callers deal with a single failure type.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonLoaderBase<T> extends ContentLoaderBase<T> {

	public JsonLoaderBase(String path, boolean useCache) {
		super(path, useCache);
	}

	@Override
	public T handleStream(InputStream in) throws IOException{
		BufferedReader br = null;
		try{
			StringBuilder sb = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// Reads one character at a time until read returns -1.
			for (int buf=-1; (buf = br.read()) >= 0;) {
				sb.append((char) buf);
			}
			// The body must be a JSON object at top level; a top-level array throws JSONException.
			JSONObject json = new JSONObject(sb.toString());
			return handleJson(json);
		}catch(JSONException e){
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			throw new IOException(e.getMessage());
		}finally{
			if( br != null ){
				try {
					// Closing the reader also closes the InputStream it wraps.
					br.close();
				} catch (IOException e) {
					// IGNORE
				}
			}
		}
	}
	
	protected abstract T handleJson(JSONObject json) throws IOException, JSONException;

}
