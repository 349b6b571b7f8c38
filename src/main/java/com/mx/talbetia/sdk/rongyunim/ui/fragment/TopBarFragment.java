/*
 * Support-library Fragment subclass that adds no fields or overrides.
 */
package com.mx.talbetia.sdk.rongyunim.ui.fragment;

import android.support.v4.app.Fragment;

public class TopBarFragment extends Fragment {
}
