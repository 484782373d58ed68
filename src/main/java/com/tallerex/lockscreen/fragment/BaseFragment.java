/*
 * Empty abstract base that adds nothing to the platform Fragment.
 */
package com.tallerex.lockscreen.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

}
