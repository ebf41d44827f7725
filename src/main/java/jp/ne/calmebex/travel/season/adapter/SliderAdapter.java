/*
 * Lists the values of one slider by name, one row per value, reusing rows through a Holder that
 * caches the name view.
 */
package jp.ne.calmebex.travel.season.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.app.content.entity.SliderEntity;

public class SliderAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	private final SliderEntity.Slider slider;

	public SliderAdapter(final Context context, final SliderEntity.Slider slider) {
		super();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.slider = slider;
	}

	/**
	 * Gives callers the slider this adapter was built from.
	 */
	public SliderEntity.Slider getSlider() {
		return this.slider;
	}

	@Override
	public int getCount() {
		// Count and items come straight from the slider's value list, so positions match that
		// list's indices.
		return this.slider.getValues().size();
	}

	@Override
	public SliderEntity.SliderValue getItem(final int position) {
		return this.slider.getValues().get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View v;
		Holder holder;
	    // Only a new row is inflated and given a Holder; a recycled row's Holder comes from its
	    // tag.
	    if (view == null) {
	        v = this.inflater.inflate(R.layout.slider_item, null);
	        holder = new Holder();
	        holder.name = (TextView)v.findViewWithTag("name");
	        v.setTag(holder);
	    } else {
	        v = view;
	        holder = (Holder)v.getTag();
	    }
		SliderEntity.SliderValue value = getItem(position);
		// The name is set on every call, which overwrites whatever a recycled row showed.
		holder.name.setText(value.getName());
		return v;
	}

	/**
	 * スライダー項目ビューホルダー
	 *
	 */
	private static class Holder {
		TextView name;
	}
}
