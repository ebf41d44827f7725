/*
 * Tests entities built from JSON. SliderEntity steps through its sliders as a ring, and SpotEntity
 * keeps its data through a Parcel round trip. json reads a file under stubs/content. sliders
 * builds an entity with count sliders whose ids run from "0" to count-1.
 */
package jp.ne.calmebex.travel.season.app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {
	private static JSONObject json(String path) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content", path)), "UTF-8"));
	}

	private static SliderEntity sliders(int count) throws Exception {
		final StringBuilder s = new StringBuilder("{\"Slider\":[");
		for (int i = 0; i < count; i++) {
			s.append(i > 0 ? "," : "").append("{\"Id\":\"").append(i).append("\",\"Name\":\"n\",\"Label\":[]}");
		}
		return new SliderEntity(new JSONObject(s.append("]}").toString()));
	}

	@Test
	public void sliderStepsRoundTheRing() throws Exception {
		final SliderEntity e = sliders(3);
		assertTrue(e.hasNext());
		// The asserts trace a cursor that starts before slider 0. nextSlider(false) peeks one step
		// ahead without moving. nextSlider(true) moves one step and returns that slider.
		assertEquals("0", e.nextSlider(false).getId());
		assertEquals("0", e.nextSlider(true).getId());
		assertEquals("1", e.nextSlider(true).getId());
		// nextSlider(2, false) peeks two steps ahead of position 1 without moving: (1+2) mod 3 =
		// 0.
		assertEquals("0", e.nextSlider(2, false).getId());
		assertEquals("2", e.nextSlider(true).getId());
		// Moving on from the last slider, index 2, wraps to slider 0.
		assertEquals("0", e.nextSlider(true).getId());

		// A single slider has no next one, and an empty list yields null instead of throwing.
		assertFalse(sliders(1).hasNext());
		assertNull(sliders(0).nextSlider(true));
	}

	@Test
	public void spotSurvivesAParcel() throws Exception {
		// s102 has no exemptions (see the last assert), so a null value is checked through the
		// round trip too.
		for (String id : new String[] { "s101", "s102" }) {
			final SpotEntity spot = new SpotEntity(json("11/spot/" + id + ".json"));
			final Parcel p = Parcel.obtain();
			spot.writeToParcel(p, 0);
			// Rewinds the parcel so that reading starts where writing began.
			p.setDataPosition(0);
			final SpotEntity back = SpotEntity.CREATOR.createFromParcel(p);

			assertEquals(spot.getName(), back.getName());
			assertEquals(spot.getDescription(), back.getDescription());
			assertEquals(spot.isEnabled(), back.isEnabled());
			assertEquals(spot.getLocation().getLatitude(), back.getLocation().getLatitude(), 0);
			assertEquals(SpotEntity.ItemType.TEL, back.getItems().get(1).getType());
			assertEquals(spot.getPhotos().get(0).getOwner(), back.getPhotos().get(0).getOwner());
			assertEquals(spot.getNearSpots().get(1).getSpotPath(), back.getNearSpots().get(1).getSpotPath());
			assertEquals(spot.getExemptions(), back.getExemptions());
		}
		assertNull(new SpotEntity(json("11/spot/s102.json")).getExemptions());
	}
}
