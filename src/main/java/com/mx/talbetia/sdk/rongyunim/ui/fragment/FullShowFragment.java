/*
 * Declares an empty class that neither extends Fragment nor has members.
 */
package com.mx.talbetia.sdk.rongyunim.ui.fragment;

public class FullShowFragment {
}
