package com.dorvira.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvira.ui.R;

/**
 * 加载对话框，一排圆点按悬停插值从左向右移动
 */
public class SpotsDialog extends AlertDialog {

	private static final int DELAY = 150;
	private static final int DURATION = 1500;

	private ObjectAnimator[] animators;

	public SpotsDialog(Context context) {
		super(context, R.style.SpotsDialogDefault);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		setCanceledOnTouchOutside(false);
		TypedArray a = getContext().obtainStyledAttributes(R.styleable.Dialog);
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextAppearance(getContext(), a.getResourceId(R.styleable.Dialog_DialogTitleAppearance, android.R.style.TextAppearance_Medium));
		title.setText(a.getString(R.styleable.Dialog_DialogTitleText));
		int color = a.getColor(R.styleable.Dialog_DialogSpotColor, getContext().getResources().getColor(R.color.spots_dialog_color));
		int count = a.getInt(R.styleable.Dialog_DialogSpotCount, 5);
		a.recycle();
		FrameLayout progress = (FrameLayout) findViewById(R.id.progress);
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
		int width = getContext().getResources().getDimensionPixelSize(R.dimen.progress_width);
		animators = new ObjectAnimator[count];
		for (int i = 0; i < count; i++) {
			View v = new View(getContext());
			v.setBackgroundColor(color);
			v.setTranslationX(-size);
			progress.addView(v, size, size);
			ObjectAnimator move = ObjectAnimator.ofFloat(v, "translationX", -size, width);
			move.setDuration(DURATION);
			move.setInterpolator(new HesitateInterpolator());
			move.setStartDelay(DELAY * i);
			move.setRepeatCount(ValueAnimator.INFINITE);
			animators[i] = move;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ObjectAnimator move : animators) {
			move.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ObjectAnimator move : animators) {
			move.cancel();
		}
	}
}
