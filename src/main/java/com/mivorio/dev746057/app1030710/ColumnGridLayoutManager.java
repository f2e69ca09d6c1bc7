/*
 * Grid layout manager that, once attached and laid out, may raise the span count so each column's
 * width lands near a base column width from LayoutUtils. The requested count is kept in spanCount
 * and every recompute starts from it. The RecyclerView is held weakly only while attached, and a
 * one-shot layout listener repeats the computation when the view has no width yet.
 */
package com.mivorio.dev746057.app1030710;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	protected int spanCount;
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	/**
	 * Tries counts from spanCount up to spanCount + 8 and keeps the one whose width / c is nearest
	 * the base width divided by spanCount. For width 1080, base 720 and spanCount 2 the target is
	 * 360: c = 2 gives 540, c = 3 gives 360 (diff 0), and c = 4 gives 270 and stops, so 3 is
	 * returned.
	 */
	protected final int computeSpanCount(int spanCount) {
		RecyclerView rv = recyclerViewRef.get();
		if (rv == null) {
			return spanCount;
		}
		if (rv.getWidth() == 0) {
			rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(rv));
			return spanCount;
		}
		Context context = rv.getContext();
		if (LayoutUtils.isColumnAdjustmentEnabled(context)) {
			int width = rv.getWidth();
			int myColumnWidth = LayoutUtils.getBaseLayoutWidth(context) / spanCount;
			int prevDiff = Integer.MAX_VALUE;
			int cols = spanCount;
			int minDiff = Integer.MAX_VALUE;

			for (int i = 0; i < 9; ++i) {
				int c = spanCount + i;
				int w = width / c;
				int diff = Math.abs(w - myColumnWidth);
				if (diff < minDiff) {
					cols = c;
					minDiff = diff;
				} else if (diff > prevDiff) {
					// As each column is added, column width will get closer and closer to myColumnWidth,
					// but once it gets larger than myColumnWidth we'll be moving away from it so we
					// can stop looking. This assumes that we always increase spanCount.
					break;
				}

				prevDiff = diff;
			}

			return cols;
		} else {
			return spanCount;
		}
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerViewRef = new WeakReference<>(view);
		// super.setSpanCount leaves spanCount at the requested count, so each attach starts
		// from it.
		super.setSpanCount(computeSpanCount(spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		// Clearing the reference makes computeSpanCount return the requested count while detached.
		recyclerViewRef = new WeakReference<>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// Only this public setter records the requested count; the internal super calls change
		// just the effective count.
		this.spanCount = spanCount;
	}

	protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public SpanUpdateListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
		}
	}
}
