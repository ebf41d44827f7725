/*
 * Builds a bottom tab bar whose tabs are found at startup by asking the package manager for
 * activities that answer ACTION_MAIN with the tab category, and hosts each tab's screens as
 * embedded activities through the LocalActivityManager. Each tab keeps a root activity plus a
 * stack of activities pushed when a child starts another activity of this package, and selecting
 * the tab shows the top of that stack. Finishing a child pops one level, while tapping the already
 * selected tab pops the whole stack back to the root. The tabs map, keyed by the component string,
 * ties the tab bar views, the TabHost tags and the stacks together.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SimpleTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Built from this class's package, so it reads "jp.ne.calmebex.travel.season.TAB_ITEM"; every
	 * activity declaring this category becomes a tab.
	 */
	public static final String CATEGORY_TAB_ITEM = SimpleTabActivity.class.getPackage().getName() + ".TAB_ITEM";

	private ViewGroup tabbar;
	private Animation openEnterAnimation;
	private Animation openExitAnimation;
	private Animation closeEnterAnimation;
	private Animation closeExitAnimation;

	/**
	 * Tab id to its root and stack; filled in setupTab and read on every tab change, child start
	 * and child finish.
	 */
	private final Map<String, TabItem> tabs = new HashMap<String, TabItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Loaded once and reused for every push and pop; the later null checks only skip an
		// animation.
		openEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.open_enter);
		openExitAnimation = AnimationUtils.loadAnimation(this, R.anim.open_exit);
		closeEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.close_enter);
		closeExitAnimation = AnimationUtils.loadAnimation(this, R.anim.close_exit);

		tabbar = (ViewGroup) findViewById(R.id.tabbar);

		final TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		final Intent filter = new Intent(Intent.ACTION_MAIN);
		filter.addCategory(CATEGORY_TAB_ITEM);
		// Tabs are created in the order the package manager returns the matches, and that order
		// fixes each tab's position.
		final List<ResolveInfo> list = getPackageManager().queryIntentActivities(filter, PackageManager.GET_ACTIVITIES);
		for (ResolveInfo info : list) {
			final ActivityInfo ai = info.activityInfo;
			final Intent tabIntent = new Intent();
			tabIntent.setClassName(ai.packageName, ai.name);
			setupTab(tabIntent, ai.labelRes, ai.icon);
		}
	}

	/**
	 * Registers one tab: its stack entry, a two-state icon, a tab bar view and a TabHost tab, with
	 * the id taken from the component string.
	 */
	private void setupTab(final Intent intent, final int title, final int icon) {
		final String tabId = intent.getComponent().toString();

		tabs.put(tabId, new TabItem(new ActivityItem(tabId, intent)));

		final StateListDrawable iconDrawable = new StateListDrawable();
		final Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), icon);
		final int width = srcBitmap.getWidth();
		final int height = srcBitmap.getHeight();

		// selected-state icon: the source shape filled with the mask color
		final Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas destCanvas = new Canvas(destBitmap);
		destCanvas.drawBitmap(srcBitmap, 0, 0, new Paint());
		final Paint maskPaint = new Paint();
		// SRC_IN keeps only the pixels where the icon was drawn, so the rectangle tints the icon's
		// shape and leaves transparent areas transparent.
		maskPaint.setARGB(255, 255, 255, 126);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		destCanvas.drawRect(0, 0, width, height, maskPaint);

		// The selected state must be added first, because StateListDrawable uses the first
		// matching entry and the empty state set matches every state.
		iconDrawable.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(destBitmap));
		iconDrawable.addState(new int[0], new BitmapDrawable(srcBitmap));

		final View item = getLayoutInflater().inflate(R.layout.tab_item, null);
		// The tag lets onTabChanged find which bar view belongs to the newly selected tab.
		item.setTag(tabId);
		((TextView) item.findViewWithTag("title")).setText(title);
		((ImageView) item.findViewWithTag("icon")).setImageDrawable(iconDrawable);
		// Both sides match the parent and the weight is 1, so the bar width is split evenly among
		// the tabs.
		item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		// Read before addView, so the first tab gets 0, the second 1, and so on; this matches the
		// TabHost index because both are added in the same call and order.
		final int position = tabbar.getChildCount();
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the current tab clears its stack instead of switching tabs.
				if (position == getTabHost().getCurrentTab()) {
					finishAllChildActivity();
				} else {
					getTabHost().setCurrentTab(position);
				}
			}
		});
		tabbar.addView(item);

		final TabHost tabHost = getTabHost();
		final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabId);
		tabSpec.setIndicator(tabId);
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	/**
	 * Marks the matching bar view selected, then shows the top of that tab's stack, or its root
	 * when the stack is empty.
	 */
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabbar.getChildCount(); i++) {
			final View item = tabbar.getChildAt(i);
			item.setSelected(item.getTag().equals(tabId));
		}
		final TabItem tabItem = tabs.get(tabId);
		final ActivityItem act;
		if (tabItem.stack.isEmpty()) {
			act = tabItem.root;
		} else {
			act = tabItem.stack.peek();
		}

		// Pushed windows are added straight into the content view, so every child is hidden first
		// to leave only the chosen tab's window visible.
		final ViewGroup contentView = getTabHost().getTabContentView();
		for (int i = 0; i < contentView.getChildCount(); i++) {
			contentView.getChildAt(i).setVisibility(View.GONE);
		}

		final LocalActivityManager lam = getLocalActivityManager();
		// The same id is reused, so the manager brings back the activity already registered under
		// it instead of adding a new entry.
		lam.startActivity(act.id, act.intent).getDecorView().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// A child's state is saved only while it is resumed, and this activity's state is saved
		// after its pause, so the resumed child saves its state here.
		getLocalActivityManager().saveInstanceState();
		super.onPause();
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		final ComponentName comp = intent.getComponent();
		final String packageName = (comp == null) ? null : comp.getPackageName();
		// Only intents with an explicit component in this package are stacked inside the current
		// tab. A null component or another package goes through a normal activity start made for
		// the child, so a result comes back to the child.
		if (getPackageName().equals(packageName)) {

			final LocalActivityManager lam = getLocalActivityManager();
			final String tabId = getTabHost().getCurrentTabTag();
			final TabItem tabItem = tabs.get(tabId);

			// The millisecond time keeps ids distinct when the same class is pushed twice in one
			// tab, e.g. "tab:Detail:12345" and "tab:Detail:12399".
			final String id = tabId + ":" + intent.getComponent().getClassName() + ":" + System.currentTimeMillis();
			final Window newWindow = lam.startActivity(id, intent);
			// The stack changes only when the manager returned a window for the new activity.
			if (newWindow != null) {
				// The activity shown before the push; its view is the one to hide.
				final ActivityItem item = tabItem.stack.isEmpty() ? tabItem.root : tabItem.stack.peek();
				final ActivityItem newItem = new ActivityItem(id, intent);
				tabItem.stack.push(newItem);

				final View oldView = lam.getActivity(item.id).getWindow().getDecorView();
				final View newView = newWindow.getDecorView();
				if (openEnterAnimation != null) {
					newView.startAnimation(openEnterAnimation);
				}
				if (openExitAnimation != null) {
					oldView.startAnimation(openExitAnimation);
				}
				// Hidden, not removed, so it can be shown again when the pushed activity finishes.
				oldView.setVisibility(View.GONE);
				getTabHost().getTabContentView().addView(newView);
			}
		} else {
			super.startActivityFromChild(child, intent, requestCode);
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		// Routes a plain finish through the same pop logic, using -1 as the request code.
		finishActivityFromChild(child, -1);
	}

	@Override
	public void finishActivityFromChild(Activity child, int requestCode) {
		final TabItem tabItem = getCurrentTabItem();
		// At the root there is nothing to pop, so the whole tab activity finishes.
		if (tabItem.stack.isEmpty()) {
			finish();
		} else {
			final ActivityItem oldItem = tabItem.stack.pop();
			final ActivityItem root;
			if (tabItem.stack.isEmpty()) {
				root = tabItem.root;
			} else {
				root = tabItem.stack.peek();
			}

			// The popped activity is destroyed and its view removed; the one beneath is started
			// again by its existing id and its hidden view made visible.
			final View oldView = getLocalActivityManager().destroyActivity(oldItem.id, true).getDecorView();
			final View newView = getLocalActivityManager().startActivity(root.id, root.intent).getDecorView();

			if (closeExitAnimation != null) {
				oldView.startAnimation(closeExitAnimation);
			}
			if (closeEnterAnimation != null) {
				newView.startAnimation(closeEnterAnimation);
			}
			newView.setVisibility(View.VISIBLE);
			getTabHost().getTabContentView().removeView(oldView);
		}
	}

	/**
	 * Pops and destroys every pushed activity of the current tab and shows its root; does nothing
	 * when the tab is already at its root.
	 */
	private void finishAllChildActivity() {
		final TabItem tabItem = getCurrentTabItem();
		if (!tabItem.stack.isEmpty()) {
			final LocalActivityManager am = getLocalActivityManager();
			final List<View> oldViews = new ArrayList<View>();
			while (!tabItem.stack.isEmpty()) {
				final ActivityItem item = tabItem.stack.pop();
				oldViews.add(am.destroyActivity(item.id, true).getDecorView());
			}
			final View newView = am.startActivity(tabItem.root.id, tabItem.root.intent).getDecorView();

			// The first entry was popped first, so it is the view on screen; only it gets the exit
			// animation, the others were already hidden.
			final View oldView = oldViews.get(0);
			if (closeExitAnimation != null) {
				oldView.startAnimation(closeExitAnimation);
			}
			if (closeEnterAnimation != null) {
				newView.startAnimation(closeEnterAnimation);
			}
			newView.setVisibility(View.VISIBLE);

			for (View v : oldViews) {
				v.setVisibility(View.GONE);
				getTabHost().getTabContentView().removeView(v);
			}
		}
	}

	/**
	 * The current tag equals the component string used as the key in setupTab.
	 */
	protected TabItem getCurrentTabItem() {
		return tabs.get(getTabHost().getCurrentTabTag());
	}

	/**
	 * The id the LocalActivityManager knows an activity by, with the intent used to start it
	 * again.
	 */
	static class ActivityItem {
		final String id;
		final Intent intent;

		public ActivityItem(final String id, final Intent intent) {
			this.id = id;
			this.intent = intent;
		}
	}

	/**
	 * The root is never on the stack; an empty stack means the root is the one showing.
	 */
	static class TabItem {
		final Stack<ActivityItem> stack = new Stack<ActivityItem>();
		final ActivityItem root;

		public TabItem(final ActivityItem root) {
			this.root = root;
		}
	}

}
