/*
 * Renders a spot's detail page from the parcelable SpotEntity in the intent. It shows area,
 * reading, name and PR text, an optional description, a table of label/value rows, a hotel-search
 * button and optional exemptions text. Sections with no content are hidden with GONE. Nothing is
 * loaded here; everything comes from the entity.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.GATool;
import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity.Item;

public class SpotDetailActivity extends Activity {
	public static final String EXTRA_SPOT = "extra_spot";
	public static final String EXTRA_SERVICE = "extra_service";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot_detail);

		final SpotEntity entity = getIntent().getParcelableExtra(EXTRA_SPOT);
		final String serviceId = getIntent().getStringExtra(EXTRA_SERVICE);
		final double lat = entity.getLocation().getLatitude();
		final double lng = entity.getLocation().getLongitude();

		((TextView) findViewById(R.id.spot_detail_area)).setText(entity
				.getAreaName());
		((TextView) findViewById(R.id.spot_detail_yomi))
				.setText(entity.getYomi());
		((TextView) findViewById(R.id.spot_detail_name)).setText(entity
				.getName());
		((TextView) findViewById(R.id.spot_detail_pr)).setText(entity.getPr());

		// The description frame is hidden for null or empty text. Exemptions below are hidden only
		// for null, so an empty exemptions string still shows its frame.
		String description = entity.getDescription();
		if (description != null && description.length() != 0) {
			((TextView) findViewById(R.id.spot_detail_description))
					.setText(entity.getDescription());
		} else {
			findViewById(R.id.spot_detail_description_frame).setVisibility(
					View.GONE);
		}

		TitleBarTool titlebar = new TitleBarTool(this.getWindow());
		titlebar.getLabel().setText(R.string.title_detail);
		titlebar.getLeftButton().setVisibility(View.VISIBLE);
		titlebar.getLeftButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SpotDetailActivity.this.finish();
			}
		});

		ViewGroup table = (ViewGroup) findViewById(R.id.spot_detail_table);
		List<Item> items = entity.getItems();
		// Dividers go only between rows. For 3 items the table gets row, divider, row, divider,
		// row.
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); ++i) {
				Item item = items.get(i);
				table.addView(createDetailRowView(item));

				if ((i + 1) < items.size()) {
					View divider = getLayoutInflater().inflate(
							R.layout.spot_detail_divider, table, false);
					table.addView(divider);
				}
			}
		} else {
			table.setVisibility(View.GONE);
		}

		findViewById(R.id.spot_detail_travel_button).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						GATool.trackOpenNearSpot(serviceId, entity.getId());
						// The geocode value is latitude, longitude and radius joined by %2C, with
						// km after the radius, as on the spot screen.
						Uri uri = Uri.parse("http://hotels.example/hotel/search.html?geocode=" + String.valueOf(lat)
								+ "%2C" + String.valueOf(lng) + "%2C" + AppConfig.GetSearchRadius()
								+ "km&from=kyoto_tabikaido_hotelnear_android");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});

		final FrameLayout frame = (FrameLayout) findViewById(R.id.spot_detail_exemptions_frame);

		String exemptions = entity.getExemptions();
		if (exemptions != null) {
			((TextView) findViewById(R.id.spot_detail_exemptions))
					.setText(exemptions);
		} else {
			frame.setVisibility(View.GONE);
		}
	}

	private View createDetailRowView(Item item) {
		// Inflated without a parent, so the table's addView supplies default layout params.
		View view = getLayoutInflater().inflate(R.layout.spot_detail_row_item,
				null);

		TextView label = (TextView) view.findViewWithTag("label");
		label.setText(item.getLabel());

		TextView value = (TextView) view.findViewWithTag("value");
		// Only TEL items get phone-number auto-linking; every other type stays plain text. The
		// mask is set before setText because links are applied when the text is set.
		switch (item.getType()) {
		case TEL: {
			value.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			break;
		}
		}
		value.setText(item.getValue());

		return view;
	}
}
