/*
 * Holds one slider's ID, label ID and its list of spot thumbnails, built from a JSON object or
 * rebuilt from a Parcel. The outer constructor reads "SliderId" and "LabelId", then turns each
 * element of the "Thumbnail" array into a nested Thumbnail and stamps it with the slider ID. Both
 * classes are Parcelable, and each CREATOR reads fields back in exactly the order writeToParcel
 * wrote them, so the two lists must be changed together.
 */
package jp.ne.calmebex.travel.season.app.content.entity;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailEntity implements Parcelable{

	// ----------------------------------------------------------------------------
	// サムネイル一覧のエンティティクラス。
	// ・Slider情報と、そのスポット分のThumbnail情報をJSONから取得する。
	// ----------------------------------------------------------------------------
	private String sliderId;	//	slider　＜id＞
	private String labelId;		//	label　＜id＞
	

	/**
	 * Initialised here so that JSON parsing and Parcel reading both append to an existing list and
	 * never see null.
	 */
	private List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();


	/**
	 * Package-private empty constructor, used only by CREATOR to rebuild an instance field by
	 * field.
	 */
	ThumbnailEntity(){}
	
	/**
	 * Any missing key, or a "Thumbnail" value that is not an array, throws JSONException and no
	 * entity is produced.
	 */
	public ThumbnailEntity(JSONObject o) throws JSONException{
		this.sliderId = o.getString("SliderId");
		this.labelId = o.getString("LabelId");
		JSONArray spots = o.getJSONArray("Thumbnail");
		for(int i=0;i<spots.length();i++){
			Thumbnail t = new Thumbnail(spots.getJSONObject(i));
			// The per-spot JSON carries no slider ID, so each thumbnail takes the parent's value;
			// without this its getSliderId would return null.
			t.sliderId = this.sliderId;
			this.thumbnails.add(t);
		}
	}
	
	public String getSliderId() {
		return sliderId;
	}
	public String getLabelId() {
		return labelId;
	}
	/**
	 * Returns the internal list itself, so changes a caller makes to it change this entity.
	 */
	public List<Thumbnail> getThumbnails() {
		return thumbnails;
	}


	/**
	 * One spot entry: string fields read from fixed JSON keys plus a Location built from the
	 * coordinates.
	 */
	public static class Thumbnail implements Parcelable{
		// スポット情報　＜id＞,＜AreaCode＞,＜ThumbName＞,＜ImgFileS＞,＜ImgFileT＞,＜MapCont＞,＜Latitude＞,<Longitude>,＜ﾌｧｲﾙ名＞
		private String sliderId;	//	slider　＜id＞
		private String spotId;		//	spot　＜id＞
		private String areaId;
		private String spotName;
		private String thumbImagePath;
		private String mapImagePath;
		private String mapDescription;
		private String spotPath;
		private String priority;
		private Location location;

		Thumbnail(){}
		
		/**
		 * Every key is required: getString and getDouble throw JSONException if a key is absent,
		 * and getDouble also throws if the value is not numeric.
		 */
		Thumbnail(JSONObject json) throws JSONException{
			this.spotId = json.getString("Id");
			this.areaId = json.getString("AreaCode");
			this.spotName = json.getString("ThumbName");
			this.thumbImagePath = json.getString("ImgFileS");
			this.mapImagePath = json.getString("ImgFileT");
			this.mapDescription = json.getString("MapCont");
			this.spotPath = json.getString("SpotFile");
			this.priority = json.getString("Priority");
	
			// "none" is just the provider label; only latitude and longitude are set on it.
			this.location = new Location("none");
			this.location.setLatitude(json.getDouble("Latitude"));
			this.location.setLongitude(json.getDouble("Longitude"));
		}
		
		public String getSliderId() {
			return sliderId;
		}
		public String getSpotId() {
			return spotId;
		}
		public String getAreaId() {
			return areaId;
		}
		public String getSpotName() {
			return spotName;
		}
		public String getThumbImagePath() {
			return thumbImagePath;
		}
		public String getMapImagePath() {
			return mapImagePath;
		}
		public String getMapDescription() {
			return mapDescription;
		}
		public String getSpotPath() {
			return spotPath;
		}
		public String getPriority() {
			return priority;
		}
		public Location getLocation() {
			return location;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here is the read order in createFromParcel below; adding or moving a
			// field means editing both places.
			dest.writeString(this.sliderId);
			dest.writeString(this.spotId);
			dest.writeString(this.areaId);
			dest.writeString(this.spotName);
			dest.writeString(this.thumbImagePath);
			dest.writeString(this.mapImagePath);
			dest.writeString(this.mapDescription);
			dest.writeString(this.spotPath);
			dest.writeString(this.priority);
			dest.writeParcelable(this.location, flags);
		}
		public static final Parcelable.Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
			@Override
			public Thumbnail[] newArray(int size) {
				return new Thumbnail[size];
			}

			@Override
			public Thumbnail createFromParcel(Parcel source) {
				Thumbnail ret = new Thumbnail();
				ret.sliderId = source.readString();
				ret.spotId = source.readString();
				ret.areaId = source.readString();
				ret.spotName = source.readString();
				ret.thumbImagePath = source.readString();
				ret.mapImagePath = source.readString();
				ret.mapDescription = source.readString();
				ret.spotPath = source.readString();
				ret.priority = source.readString();
				// Location's own class loader is passed so the Parcelable Location can be found
				// while unparcelling.
				ret.location = source.readParcelable(Location.class.getClassLoader());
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
		dest.writeString(this.sliderId);
		dest.writeString(this.labelId);
		// writeTypedList writes the element count followed by each Thumbnail's own writeToParcel
		// output.
		dest.writeTypedList(this.thumbnails);
	}
	public static final Parcelable.Creator<ThumbnailEntity> CREATOR = new Creator<ThumbnailEntity>() {
		@Override
		public ThumbnailEntity[] newArray(int size) {
			return new ThumbnailEntity[size];
		}

		@Override
		public ThumbnailEntity createFromParcel(Parcel source) {
			ThumbnailEntity ret = new ThumbnailEntity();
			ret.sliderId = source.readString();
			ret.labelId = source.readString();
			// Appends into the list created by the field initialiser, using Thumbnail.CREATOR for
			// each element.
			source.readTypedList(ret.thumbnails, Thumbnail.CREATOR);
			return ret;
		};
	};

}
