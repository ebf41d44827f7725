package jp.ne.calmebex.travel.season.db;

/**
 * One row of the favorite table. SQLite.toFavorite fills it, and insertOrUpdate matches rows on
 * serviceId plus spotId.
 */
public class Favorite {
    /**
     * Package-private so SQLite.toFavorite can set it. It holds the table's _id, and
     * insertOrUpdate never writes it back.
     */
    String id; /* ID */

    /** サービスID */
    private String serviceId;
    /** スライダ */
    private String sliderId;
    /** スポットID */
    private String spotId;
    /** エリア */
    private String area;
    /** 表示名 */
    private String name;
    /** スポットファイル */
    private String spotPath;
    /** 並べ順 */
    private Integer rank;

    /**
     * @return spotId
     */
	public String getSpotId() {
		return spotId;
	}

    /**
     * @param spotId セットする spotId
     */
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

    /**
     * @return serviceId
     */
	public String getServiceId() {
		return serviceId;
	}

    /**
     * @param serviceId セットする serviceId
     */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

    /**
     * @return sliderId
     */
	public String getSliderId() {
		return sliderId;
	}

    /**
     * @param sliderId セットする sliderId
     */
	public void setSliderId(String sliderId) {
		this.sliderId = sliderId;
	}

    /**
     * @return area
     */
	public String getArea() {
		return area;
	}

    /**
     * @param area セットする area
     */
	public void setArea(String area) {
		this.area = area;
	}

    /**
     * @return name
     */
	public String getName() {
		return name;
	}

    /**
     * @param name セットする name
     */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * @return spotPath
     */
	public String getSpotPath() {
		return spotPath;
	}

    /**
     * @param spotPath セットする spotPath
     */
	public void setSpotPath(String spotPath) {
		this.spotPath = spotPath;
	}

    /**
     * @return rank
     */
	public Integer getRank() {
		// Null means unset. insertOrUpdate then puts the item before the first favorite of the
		// same service.
		return rank;
	}

    /**
     * @param rank セットする rank
     */
	public void setRank(int rank) {
		// Takes an int, so once set, rank cannot go back to null.
		this.rank = rank;
	}
}
