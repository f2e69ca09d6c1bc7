/*
 * Sizes an ImageView so its content keeps the drawable's intrinsic aspect ratio, using flags and
 * ratios read once from XML attributes. onMeasure takes the content box from the measure specs
 * minus padding, may shrink it to a fraction of a chosen ancestor's size, then fixes one or both
 * sides from the drawable's proportions and passes EXACTLY specs to ImageView.
 */
package com.mivorio.dev746057.app1030710;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean useWidthRatio;
	private final boolean useHeightRatio;
	/**
	 * Id of the ancestor whose size caps the content box, matched against each ancestor's id while
	 * walking up the parent chain.
	 */
	private final int parentId;
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

		// Bit 1 of ratioFlags makes height follow width, and bit 2 makes width follow height.
		// With both set, the drawable is fit inside both bounds.
		useWidthRatio = (a.getInt(R.styleable.AspectRatioImageView_ratioFlags, 0) & 1) == 1;
		useHeightRatio = (a.getInt(R.styleable.AspectRatioImageView_ratioFlags, 0) & 2) == 2;
		// NO_ID means no ancestor cap. Both ratios default to 1.0.
		parentId = a.getResourceId(R.styleable.AspectRatioImageView_ancestorId, View.NO_ID);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();

		// Content box allowed by the specs, which is negative when padding exceeds the spec size.
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;

		// With both ratios at 1.0 the ancestor is skipped even when an id is set.
		if (parentId != View.NO_ID && (widthRatio != 1 || heightRatio != 1)) {
			for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
				View parent = (View)p;
				if (parent.getId() == parentId) {
					ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
					if (parentLayoutParams != null) {
						// A fixed positive layout size wins; otherwise the ancestor's size from
						// its latest measure pass is used. For example, width 1000 with widthRatio
						// 0.5 and 20 of padding caps the width at 480.
						int parentWidth = parentLayoutParams.width > 0 ? parentLayoutParams.width : parent.getMeasuredWidth();
						double mw = parentWidth * widthRatio - hPadding;
						double mh;
						if (parentLayoutParams.height > 0) {
							mh = parentLayoutParams.height * heightRatio - vPadding;
						}
						else {
							mh = parent.getMeasuredHeight() * heightRatio - vPadding;
						}

						// The cap can only shrink the box, and a non-positive cap is ignored.
						if (mw > 0 && maxWidth > mw) {
							maxWidth = mw;
						}
						if (mh > 0 && maxHeight > mh) {
							maxHeight = mh;
						}
					}

					// Only the nearest ancestor with a matching id is used, even when it has no
					// layout params.
					break;
				}
			}
		}

		Drawable d = getDrawable();

		if (d != null) {
			if (useWidthRatio && useHeightRatio) {
				double dw = d.getIntrinsicWidth();
				double dh = d.getIntrinsicHeight();

				if (dw > 0 && dh > 0) {
					// Math.abs keeps the scale non-negative when padding made a maximum negative.
					// A 400x200 drawable in a 300x300 box gives scales 0.75 and 1.5, so 0.75 wins
					// and the content becomes 300x150; adding 0.5 before the cast rounds to the
					// nearest pixel.
					double sw = Math.abs(maxWidth / dw);
					double sh = Math.abs(maxHeight / dh);
					double scale = Math.min(sw, sh);
					widthSize = (int)(dw * scale + 0.5) + hPadding;
					heightSize = (int)(dh * scale + 0.5) + vPadding;
					widthMode = heightMode = MeasureSpec.EXACTLY;
					super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode),
							MeasureSpec.makeMeasureSpec(heightSize, heightMode));
					return;
				}
			} else if (useWidthRatio) {
				double dw = d.getIntrinsicWidth();
				double dh = d.getIntrinsicHeight();

				if (dw > 0) {
					// Width keeps the incoming spec and height follows the drawable's ratio, for
					// example 300 * 200 / 400 = 150 plus vertical padding.
					heightSize = (int)(maxWidth * dh / dw + 0.5) + vPadding;
					heightMode = MeasureSpec.EXACTLY;
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
					return;
				}
			} else if (useHeightRatio) {
				double dw = d.getIntrinsicWidth();
				double dh = d.getIntrinsicHeight();

				if (dh > 0) {
					widthSize = (int)(maxHeight * dw / dh + 0.5) + hPadding;
					widthMode = MeasureSpec.EXACTLY;
					super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
					return;
				}
			}
		}

		// Reached with no drawable, no ratio flags, or a non-positive intrinsic size, such as the
		// -1 a drawable without one reports.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
