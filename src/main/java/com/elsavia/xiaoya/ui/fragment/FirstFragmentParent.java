/*
 * Base class for the tabbed news pages, holding the tab index, the loading flag and the
 * RefreshClick hook.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class FirstFragmentParent extends Fragment {

	public int index=0;
    public boolean loaddata=true;
	protected fragment_first fragment_parent;
	
	abstract void RefreshClick();
	
	public boolean Selected()
	{
		fragment_first parent = (fragment_first)getParentFragment();
		return parent.index==index;
	}

}
