/*
 * Holds a list of sliders parsed from the "Slider" JSON array, each with an id, a name and
 * labelled values from its "Label" array. It also keeps a cursor that steps through the sliders in
 * a cycle. All three types are Parcelable, and each writes its fields in the same order its
 * CREATOR reads them. Nested lists go through writeTypedList and readTypedList with the element
 * type's CREATOR. The cursor is not written to the parcel, so a copy read back starts again at -1.
 */
package jp.ne.calmebex.travel.season.app.content.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderEntity implements Parcelable {
	private List<Slider> sliders = new ArrayList<SliderEntity.Slider>();
	/**
	 * -1 means no slider chosen yet, so the first nextSlider(1, ...) returns index 0.
	 */
	private int position = -1;

	SliderEntity() {}
	
	public SliderEntity(JSONObject json) throws JSONException {
		JSONArray array;
		array = json.getJSONArray("Slider");
		sliders = new ArrayList<Slider>(array.length());
		for (int i = 0; i < array.length(); i++) {
			sliders.add(new Slider(array.getJSONObject(i)));
		}
	}
	
	public List<Slider> getSliders() {
		return sliders;
	}
	
	/**
	 * True only with at least two sliders.
	 */
	public boolean hasNext() {
		return sliders.size() > 1;
	}

	public Slider nextSlider(boolean doPositionChange) {
		return nextSlider(1, doPositionChange);
	}

	/**
	 * Adds num to the cursor and wraps by subtracting the size once, e.g. with 3 sliders and
	 * position 2, num 1 gives 3, then 0. Returns null when the list is empty, and moves the cursor
	 * only when doPositionChange is true.
	 */
	public Slider nextSlider(int num, boolean doPositionChange) {
		Slider slider = null;
		
		int pos = position;
		if (sliders.size() > 0) {
			pos += num;
			if (pos >= sliders.size()) {
				pos -= sliders.size();
			}

			if (doPositionChange) {
				position = pos;
			}
			
			slider = sliders.get(pos);
		}
		
		return slider;
	}
	
	public static class SliderValue implements Parcelable {
		private String value;
		private String name;
		private String thumbnailPath;

		SliderValue() {}
		
		SliderValue(String sliderId, JSONObject json) throws JSONException {
			// All three keys are required; getString throws JSONException when one is missing.
			value = json.getString("Value");
			name = json.getString("Name");
			thumbnailPath = json.getString("ThumbFile");
		}

		public String getName() {
			return name;
		}
		
		public String getValue() {
			return value;
		}
		
		public String getThumbnailPath() {
			return thumbnailPath;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as name, value, thumbnailPath, the same order createFromParcel reads them.
			dest.writeString(name);
			dest.writeString(value);
			dest.writeString(thumbnailPath);
		}

		public static final Parcelable.Creator<SliderValue> CREATOR = new Parcelable.Creator<SliderValue>() {
			@Override public SliderValue[] newArray(int size) {
				return new SliderValue[size];
			}

			@Override public SliderValue createFromParcel(Parcel source) {
				SliderValue ret = new SliderValue();

				ret.name = source.readString();
				ret.value = source.readString();
				ret.thumbnailPath = source.readString();

				return ret;
			}
		};
	}
	
	public static class Slider implements Parcelable {
		private String id;
		private String name;
		private List<SliderValue> values = new ArrayList<SliderEntity.SliderValue>();

		Slider() {}
		
		Slider(JSONObject json) throws JSONException {
			// "Id", "Name" and the "Label" array are required; a missing key throws JSONException.
			id = json.getString("Id");
			name = json.getString("Name");
			
			JSONArray array = json.getJSONArray("Label");
			values = new ArrayList<SliderValue>(array.length());
			for (int i = 0; i < array.length(); i++) {
				values.add(new SliderValue(id, array.getJSONObject(i)));
			}
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public List<SliderValue> getValues() {
			return values;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeTypedList(values);
		}

		public static final Parcelable.Creator<Slider> CREATOR = new Parcelable.Creator<Slider>() {
			@Override public Slider[] newArray(int size) {
				return new Slider[size];
			}

			@Override public Slider createFromParcel(Parcel source) {
				Slider ret = new Slider();

				ret.id = source.readString();
				ret.name = source.readString();
				
				// Fills the list the field initializer already created.
				source.readTypedList(ret.values, SliderValue.CREATOR);

				return ret;
			}
		};

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(sliders);
	}

	public static final Parcelable.Creator<SliderEntity> CREATOR = new Parcelable.Creator<SliderEntity>() {
		@Override public SliderEntity[] newArray(int size) {
			return new SliderEntity[size];
		}

		@Override public SliderEntity createFromParcel(Parcel source) {
			SliderEntity ret = new SliderEntity();

			// Reads into the list made by the field initializer, since the no-argument constructor
			// leaves it empty.
			source.readTypedList(ret.sliders, Slider.CREATOR);
			
			return ret;
		}
	};
}
