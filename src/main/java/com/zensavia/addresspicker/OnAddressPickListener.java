/*
 * Callback without arguments, run after confirm has stored the choice, written the text and closed
 * the dialog.
 */
package com.zensavia.addresspicker;

/**
 * Called after the user confirms a region in {@link AddressPicker}; the picker's getters then give
 * the chosen names and codes.
 */
public interface OnAddressPickListener {
	void onPick();
}
