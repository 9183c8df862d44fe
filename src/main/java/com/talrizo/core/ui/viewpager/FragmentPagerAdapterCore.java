package com.talrizo.core.ui.viewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that represents each page as a {@link Fragment} that is kept in the fragment manager;
 * pages that leave the pager are detached, not removed.
 * <p>
 * The host ViewPager must have a valid ID set.
 * </p>
 * <p>
 * Subclasses supply the pages through {@link #getItem(int)}.
 * </p>
 */
public abstract class FragmentPagerAdapterCore extends BasePagerAdapter {

	/**
	 * Pages are fragments that are detached, not removed, when they leave the pager, so their
	 * state stays in this manager.
	 */
	private final FragmentManager fragmentManager;

	private FragmentTransaction currentTransaction = null;

	private Fragment currentFragment = null;

	public FragmentPagerAdapterCore(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	/**
	 * The tag uses the same "android:switcher:" form as the support library adapter. Fragments
	 * re-added after a restore are found by this tag and reattached.
	 */
	private static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// All adds, attaches and detaches in one pager update share one transaction, which is
		// committed in finishUpdate.
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}

		// Do we already have this fragment?
		long itemId = getItemId(position);
		String tag = makeFragmentTag(container.getId(), itemId);
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			currentTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			currentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), itemId));
		}
		// New or reattached pages start hidden. Only setPrimaryItem makes a page menu-visible and
		// user-visible.
		if (fragment != currentFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		currentTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			// The commit is synchronous so page views exist before the pager measures them. It is
			// allowed after state save.
			currentTransaction.commitNowAllowingStateLoss();
			currentTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// The container id is part of every fragment tag and is the add target, so a view without
		// an id cannot host these pages.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	/**
	 * Return a unique identifier for the item at the given position.
	 * <p>
	 * The default implementation returns the given position. Subclasses should override this method
	 * if the positions of items can change.
	 * </p>
	 *
	 * @param position
	 *            Position within this adapter
	 * @return Unique identifier for the item at position
	 */
	public long getItemId(int position) {
		// Positions double as fragment identities. If pages move, subclasses must return stable
		// ids, or the wrong fragment is reattached.
		return position;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
