/*
 * Models one spot parsed from a JSON object: text fields, a show flag, a coordinate held in a
 * Location, and lists of photos, typed detail items and nearby spots. It also carries an optional
 * extra text. Every key except "SpotDataInfo" is required, and a missing one makes the constructor
 * throw JSONException. The entity and its nested types are Parcelable. Each writes its fields in
 * exactly the order its CREATOR reads them back, so writeToParcel and createFromParcel must change
 * together.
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

public class SpotEntity implements Parcelable {
	private String id;
	private String sliderId;
	private String name;
	private String yomi;
	private String areaName;
	private String areaCode;
	private String pr;
	private String description;
	private String spotPath;
	private String mapName;
	private String mapDescription;
	private String mapImagePath;
	private boolean isEnabled;
	private Location location;
	private String exemptions;

	private List<Photo> photos = new ArrayList<SpotEntity.Photo>();
	private List<Item> items = new ArrayList<SpotEntity.Item>();
	private List<NearSpot> nearSpots = new ArrayList<SpotEntity.NearSpot>();

	SpotEntity() {}

	public SpotEntity(JSONObject json) throws JSONException {
		id = json.getString("Id");
		sliderId = json.getString("SliderId");
		name = json.getString("Name");
		yomi = json.getString("Yomi");
		areaName = json.getString("AreaName");
		areaCode = json.getString("AreaCode");
		pr = json.getString("Pr");
		description = json.getString("Desc");
		spotPath = json.getString("SpotFile");
		mapName = json.getString("ThumbName");
		mapDescription = json.getString("MapCont");
		mapImagePath = json.getString("ImgFileT");
		isEnabled = json.getBoolean("ShowFlag");
		
		// Location needs a provider name; only latitude and longitude carry data here.
		location = new Location("none");
		location.setLatitude(json.getDouble("Latitude"));
		location.setLongitude(json.getDouble("Longitude"));

		JSONArray ary;
		
		// Items, photos and near spots are appended, in that order, to lists the field
		// initializers already created.
		ary = json.getJSONArray("Item");
		for (int i = 0; i < ary.length(); i++) {
			items.add(new Item(ary.getJSONObject(i)));
		}
		
		ary = json.getJSONArray("Photo");
		for (int i = 0; i < ary.length(); i++) {
			photos.add(new Photo(ary.getJSONObject(i)));
		}

		ary = json.getJSONArray("NearSpot");
		for (int i = 0; i < ary.length(); i++) {
			nearSpots.add(new NearSpot(ary.getJSONObject(i)));
		}

		// "SpotDataInfo" is optional: any failure to read it, such as a missing key, leaves
		// exemptions null instead of failing the whole spot.
		try {
			exemptions = json.getString("SpotDataInfo");
		} catch (Exception e) {
			exemptions = null;
		}
	}

	public String getId() {
		return id;
	}

	public String getSliderId() {
		return sliderId;
	}

	public String getName() {
		return name;
	}

	public String getYomi() {
		return yomi;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getPr() {
		return pr;
	}

	public String getDescription() {
		return description;
	}

	public String getSpotPath() {
		return spotPath;
	}

	public String getMapName() {
		return mapName;
	}

	public String getMapDescription() {
		return mapDescription;
	}
	
	public String getMapImagePath() {
		return mapImagePath;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	
	public Location getLocation() {
		return location;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public List<Item> getItems() {
		return items;
	}
	
	public List<NearSpot> getNearSpots() {
		return nearSpots;
	}
	
	public String getExemptions() {
		return exemptions;
	}

	public static class Photo implements Parcelable {
		private String imagePath;
		private String owner;

		Photo() {}
		
		Photo(JSONObject json) throws JSONException {
			imagePath = json.getString("ImgFileM");
			owner = json.getString("Owner");
		}

		public String getImagePath() {
			return imagePath;
		}

		public String getOwner() {
			return owner;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(imagePath);
			dest.writeString(owner);
		}

		public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
			@Override public Photo[] newArray(int size) {
				return new Photo[size];
			}

			@Override public Photo createFromParcel(Parcel source) {
				Photo ret = new Photo();

				ret.imagePath = source.readString();
				ret.owner = source.readString();

				return ret;
			}
		};
	}

	/**
	 * Maps the raw "Type" strings of an Item to constants.
	 */
	public enum ItemType {
		TEXT("text"), TEL("tel")
		;
		private final String typeValue;
		private ItemType(String typeValue) {
			this.typeValue = typeValue;
		}
		
		/**
		 * Matches the exact, case-sensitive string; an unknown or null value falls back to TEXT.
		 */
		public static ItemType getType(String typeValue) {
			for (ItemType t : ItemType.values()) {
				if (t.typeValue.equals(typeValue)) {
					return t;
				}
			}
			
			return ItemType.TEXT;
		}
	}

	public static class Item implements Parcelable {
		/**
		 * Kept as the raw string and converted on each getType call, so the original text survives
		 * parceling even when it is not a known type.
		 */
		private String type;
		private String label;
		private String value;

		Item() {
		}

		Item(JSONObject json) throws JSONException {
			type = json.getString("Type");
			label = json.getString("Label");
			value = json.getString("Value");
		}
		
		public ItemType getType() {
			return ItemType.getType(type);
		}

		public String getLabel() {
			return label;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order type, label, value matches createFromParcel.
			dest.writeString(type);
			dest.writeString(label);
			dest.writeString(value);
		}

		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
			@Override public Item[] newArray(int size) {
				return new Item[size];
			}

			@Override public Item createFromParcel(Parcel source) {
				Item ret = new Item();

				ret.type = source.readString();
				ret.label = source.readString();
				ret.value = source.readString();

				return ret;
			}
		};
	}
	
	public static class NearSpot implements Parcelable {
		private String id;
		private String name;
		private String imagePath;
		private String distance;
		private String spotPath;
		
		NearSpot() {}
		
		/**
		 * All five keys are required; a missing key throws JSONException.
		 */
		NearSpot(JSONObject json) throws JSONException {
			id = json.getString("Id");
			name = json.getString("Name");
			imagePath = json.getString("ImgFileS");
			distance = json.getString("Distance");
			spotPath = json.getString("SpotFile");
		}
		
		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getImagePath() {
			return imagePath;
		}

		public String getDistance() {
			return distance;
		}

		public String getSpotPath() {
			return spotPath;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeString(imagePath);
			dest.writeString(distance);
			dest.writeString(spotPath);
		}

		public static final Parcelable.Creator<NearSpot> CREATOR = new Parcelable.Creator<NearSpot>() {
			@Override public NearSpot[] newArray(int size) {
				return new NearSpot[size];
			}

			@Override public NearSpot createFromParcel(Parcel source) {
				NearSpot ret = new NearSpot();

				ret.id = source.readString();
				ret.name = source.readString();
				ret.imagePath = source.readString();
				ret.distance = source.readString();
				ret.spotPath = source.readString();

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
		dest.writeString(id);
		dest.writeString(sliderId);
		dest.writeString(name);
		dest.writeString(yomi);
		dest.writeString(areaName);
		dest.writeString(areaCode);
		dest.writeString(pr);
		dest.writeString(description);
		dest.writeString(spotPath);
		dest.writeString(mapName);
		dest.writeString(mapDescription);
		dest.writeString(mapImagePath);
		// The boolean goes as 1 or 0 and is read back as readInt() == 1.
		dest.writeInt(isEnabled ? 1 : 0);
		// writeParcelable records the class with the data, so the reader needs Location's class
		// loader, as createFromParcel passes.
		dest.writeParcelable(location, flags);
		dest.writeTypedList(photos);
		dest.writeTypedList(items);
		// The list order of photos, items, then nearSpots must match the readTypedList calls.
		dest.writeTypedList(nearSpots);
		// exemptions may be null; Parcel writes and reads a null string as null.
		dest.writeString(exemptions);
	}

	public static final Parcelable.Creator<SpotEntity> CREATOR = new Parcelable.Creator<SpotEntity>() {
		@Override public SpotEntity[] newArray(int size) {
			return new SpotEntity[size];
		}

		@Override public SpotEntity createFromParcel(Parcel source) {
			SpotEntity ret = new SpotEntity();

			ret.id = source.readString();
			ret.sliderId = source.readString();
			ret.name = source.readString();
			ret.yomi = source.readString();
			ret.areaName = source.readString();
			ret.areaCode = source.readString();
			ret.pr = source.readString();
			ret.description = source.readString();
			ret.spotPath = source.readString();
			ret.mapName = source.readString();
			ret.mapDescription = source.readString();
			ret.mapImagePath = source.readString();
			ret.isEnabled = (source.readInt() == 1);
			ret.location = source.readParcelable(Location.class.getClassLoader());

			// Fills the lists created by the field initializers, in the same order they were
			// written.
			source.readTypedList(ret.photos, Photo.CREATOR);
			source.readTypedList(ret.items, Item.CREATOR);
			source.readTypedList(ret.nearSpots, NearSpot.CREATOR);

			ret.exemptions = source.readString();
			
			return ret;
		}
	};
}
