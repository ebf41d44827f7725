/*
 * Maps slider and service identifiers to drawable and string resource IDs, using fixed tables
 * filled once at class load. Each getter unboxes the map result, so an identifier with no entry
 * makes the call throw NullPointerException instead of returning a default.
 */
package jp.ne.calmebex.travel.season.app;

import java.util.HashMap;
import java.util.Map;

import jp.ne.calmebex.travel.season.R;

/**
 * サービス毎に変化するリソースを管理することを想定したクラスです
 * 
 */
public class ServiceResourceManager {
	private static final Map<String, Integer> sliderIcon;
	private static final Map<String, Integer> pinIcon;
	private static final Map<String, Integer> sliderButtonIcon;
	private static final Map<String, Integer> exemptions;

	static {
		sliderIcon = new HashMap<String, Integer>();
		sliderIcon.put("11101", R.drawable.bt_kouyou_large);
		sliderIcon.put("11102", R.drawable.bt_sweets_large);

		pinIcon = new HashMap<String, Integer>();
		pinIcon.put("11101", R.drawable.pin_koyou_noshadow);
		pinIcon.put("11102", R.drawable.pin_wagashi_noshadow);

		sliderButtonIcon = new HashMap<String, Integer>();
		sliderButtonIcon.put("11101", R.drawable.bt_kouyou);
		sliderButtonIcon.put("11102", R.drawable.bt_sweets);

		exemptions = new HashMap<String, Integer>();
		exemptions.put("11", R.string.exemptions_11);
	}

	public static int getSliderButtonIcon(String sliderId) {
		return sliderButtonIcon.get(sliderId);
	}

	public static int getSliderIcon(String sliderId) {
		return sliderIcon.get(sliderId);
	}

	public static int getPinIcon(String sliderId) {
		return pinIcon.get(sliderId);
	}

	public static int getExemptionsString(String serviceId) {
		return exemptions.get(serviceId);
	}
}
