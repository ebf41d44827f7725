/*
 * Finds the title bar's buttons and label once, by view tag inside the title_bar view. It hands
 * them out through getters so callers can set text, visibility or click handlers.
 */
package jp.ne.calmebex.travel.season.app;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.ne.calmebex.travel.season.R;

/**
 * タイトルバーの部品を調査するクラス
 * 
 */
public class TitleBarTool {
	private final Button leftButton;
	private final ImageButton addButton;
	private final ImageButton mapButton;
	private final ImageButton detailButton;
	private final Button rightButton;
	private final TextView label;

	/**
	 * タイトルバーツールを生成します
	 * 
	 * @param window
	 *            元となる Window
	 */
	public TitleBarTool(Window window) {
		// Lookups are limited to the title_bar subtree, so the same tags used elsewhere in the
		// window do not match.
		View view = window.getDecorView().findViewById(R.id.title_bar);
		// findViewWithTag returns null when no view carries the tag, and the cast passes null
		// through. A layout without a given control therefore makes its getter return null.
		leftButton = (Button) view.findViewWithTag("leftButton");
		addButton = (ImageButton) view.findViewWithTag("add");
		mapButton = (ImageButton) view.findViewWithTag("map");
		detailButton = (ImageButton) view.findViewWithTag("detail");
		rightButton = (Button) view.findViewWithTag("rightButton");
		label = (TextView) view.findViewWithTag("label");
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public TextView getLabel() {
		return label;
	}

	public ImageButton getAddButton() {
		return addButton;
	}

	public ImageButton getMapButton() {
		return mapButton;
	}

	public ImageButton getDetailButton() {
		return detailButton;
	}
}
