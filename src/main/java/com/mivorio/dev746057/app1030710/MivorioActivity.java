/*
 * Gives every screen the same start. onCreate lays the detail style over the theme, builds the
 * subclass's content, installs the toolbar and posts onDelayedAdLoad for after the current
 * main-thread work. Subclasses answer the abstract questions, and getParentClass turns their list
 * of class names into the Up target, which both shows the arrow and decides where Up goes.
 */
package com.mivorio.dev746057.app1030710;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: lays out the subclass's content, sets up its toolbar with an Up
 * arrow to the parent screen, and applies the detail overrides style to detail screens.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	/**
	 * Tells whether an activity's theme belongs to a theme family, such as "material".
	 */
	public static class ThemeHelper {
		/**
		 * Matches on a substring of the lower-cased resource entry name, so "material" matches any
		 * theme whose name contains it. A 0 from ThemeResolver means no theme was found and gives
		 * false.
		 */
		public boolean hasTheme(Activity activity, String family) {
			int themeId = ThemeResolver.resolve(activity);
			return themeId != 0
					&& activity.getResources().getResourceEntryName(themeId).toLowerCase().contains(family);
		}
	}

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called once the screen is shown, for work that need not hold up its first frame.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate and setContentView so that everything inflated
		// afterwards sees the overridden attributes. The true flag lets the style replace values
		// the theme already set.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();

		if (isToolbarEnabled()) {
			// The layout built by setContentView must hold a Toolbar with id toolbar for
			// getSupportActionBar below to return it.
			setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(getParentClass() != null);
		}

		// post queues the call on the main thread behind the current work, so onCreate returns and
		// the screen can be laid out before onDelayedAdLoad runs.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	/**
	 * The action bar is null when the toolbar is disabled, and the title is then dropped.
	 */
	protected void setToolbarTitle(int resId) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(resId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> parentClass = getParentClass();
		if (item.getItemId() == android.R.id.home && parentClass != null) {
			// CLEAR_TOP brings back an existing parent instance by closing the activities above it
			// instead of stacking a new copy. finish() then closes this screen as well.
			startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The first class of getParentClassNamesArray() other than this activity's own, or null when
	 * there is none or the parent can't be reached.
	 */
	private Class<?> getParentClass() {
		if (isParentReachable()) {
			// Skipping the own class lets one shared array serve every screen. Example: the array
			// {index, detail} seen from the detail screen gives the index. A name with no class is
			// passed over.
			for (String className : getParentClassNamesArray()) {
				if (!className.equals(getClass().getName())) {
					try {
						return Class.forName(className);
					} catch (ClassNotFoundException e) {
						// try the next one
					}
				}
			}
		}
		return null;
	}
}
