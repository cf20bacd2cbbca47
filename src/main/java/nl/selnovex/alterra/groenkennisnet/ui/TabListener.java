/*
 * An action bar tab listener that manages one fragment per tab, found by its tag in the activity's
 * support fragment manager. On first selection it creates the fragment by class name and adds it
 * to the content view. Later selections reattach it and unselection detaches it, so the fragment
 * and its state survive tab switches. All changes go into the transaction the action bar passes
 * in.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * Shows a tab's fragment while the tab is selected. The fragment is added under the given tag,
 * from which it reads its list type.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

	private final FragmentActivity activity;
	private final String tag;
	private final Class<T> fragmentClass;

	public TabListener(FragmentActivity activity, String tag, Class<T> fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			// Fragment.instantiate needs a public no-argument constructor in the fragment class.
			fragment = Fragment.instantiate(activity, fragmentClass.getName());
			ft.add(android.R.id.content, fragment, tag);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	/**
	 * Reselecting a shown tab needs no change, so the transaction is left empty.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
