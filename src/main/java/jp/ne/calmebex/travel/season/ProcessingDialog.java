/*
 * A view-based modal overlay: it wraps a root view whose children are tagged "dialog", "message"
 * and "cancel". show makes the root visible and gives it focus, and hide sets it to GONE. When
 * active, both run a 500 ms fade on the dialog child first. While the root has focus, the back key
 * triggers the cancel button, and every key event is consumed.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ProcessingDialog
	implements View.OnKeyListener
			 , View.OnTouchListener
			 , View.OnClickListener
			 , Animation.AnimationListener
{
	private View view = null;
	private View dialog = null;
	private TextView message = null;
	private View cancel = null;
	private View.OnClickListener onCancelListener = null;

	private Animation showAnimation = null;
	private Animation hideAnimation = null;

	/**
	 * Logical visibility, set at once even while a fade runs, so repeated show or hide calls do
	 * nothing.
	 */
	private boolean shown = false;
	/**
	 * When false, show and hide skip the fade animations.
	 */
	private boolean active = false;

	/**
	 * The view must contain children tagged dialog, message and cancel; the cancel child is used
	 * straight away.
	 */
	public ProcessingDialog(View view)
	{
		Context context = view.getContext();
		this.view = view;
		this.view.setOnKeyListener(this);
		this.view.setOnTouchListener(this);
		dialog = view.findViewWithTag("dialog");
		message = (TextView)view.findViewWithTag("message");
		cancel =  view.findViewWithTag("cancel");
		cancel.setOnClickListener(this);
		showAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		showAnimation.setAnimationListener(this);
		showAnimation.setDuration(500);
		hideAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		hideAnimation.setAnimationListener(this);
		hideAnimation.setDuration(500);
	}

	public ProcessingDialog(Activity activity)
	{
		this(activity.findViewById(R.id.processingView));
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setMessage(String message)
	{
		this.message.setText(message);
	}

	public void setOnCancelListener(View.OnClickListener listener)
	{
		// A null listener hides the cancel button, so there is nothing to click.
		if (listener == null) cancel.setVisibility(View.GONE);
		else cancel.setVisibility(View.VISIBLE);
		onCancelListener = listener;
	}

	public void show(String message, View.OnClickListener listener)
	{
		setMessage(message);
		setOnCancelListener(listener);
		show();
	}

	/**
	 * Keeps whatever cancel listener was set before.
	 */
	public void show(String message)
	{
		setMessage(message);
		show();
	}

	public void show()
	{
		if (!shown)
		{
			shown = true;
			view.setVisibility(View.VISIBLE);
			view.requestFocus();
			if (active) dialog.startAnimation(showAnimation);
		}
	}

	public void hide()
	{
		if (shown)
		{
			shown = false;
			// When inactive, calls onAnimationEnd directly, so the view goes to GONE through the
			// same path as after a fade.
			if (active) dialog.startAnimation(hideAnimation);
			else onAnimationEnd(hideAnimation);
		}
	}

	public void onClick(View view)
	{
		// Clicks while hidden or without a listener are ignored.
		if (shown && onCancelListener != null)
		{
			onCancelListener.onClick(view);
		}
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only the first down event of a back press triggers cancel; repeats and key-up events are
		// swallowed too, because the method always returns true.
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
				keyCode == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0)
		{
			cancel.performClick();
		}

		return true;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns false, so this listener does not consume touches.
		return false;
	}

	public void onAnimationStart(Animation animation)
	{
	}

	public void onAnimationEnd(Animation animation)
	{
		// Only the end of the hide animation removes the view from layout; the end of the show
		// animation does nothing.
		if (animation == hideAnimation) view.setVisibility(View.GONE);
	}

	public void onAnimationRepeat(Animation animation)
	{
	}
}
