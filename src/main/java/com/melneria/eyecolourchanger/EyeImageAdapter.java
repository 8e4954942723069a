/*
 * Feeds StickerAdapter's array-backed cells with the 55 drawables eyes_1..eyes_55, so grid
 * position n shows eyes_(n+1). The grid test checks exactly this: 55 cells, with cell 7 showing
 * eyes_8.
 */
package com.melneria.eyecolourchanger;

import android.content.Context;

/**
 * Eye images for the eye grids, in the editors' eyeIds order: cell n is the eye drawn for gridNo n.
 */
public class EyeImageAdapter extends StickerAdapter {

	public EyeImageAdapter(Context context) {
		// The package-private StickerAdapter constructor takes this array as is, so its order is
		// the contract. Appending a drawable only raises getCount, along with the 55 the grid test
		// expects, while inserting one shifts the eye behind every later gridNo.
		super(context, new int[] {
				R.drawable.eyes_1, R.drawable.eyes_2, R.drawable.eyes_3,
				R.drawable.eyes_4, R.drawable.eyes_5, R.drawable.eyes_6,
				R.drawable.eyes_7, R.drawable.eyes_8, R.drawable.eyes_9,
				R.drawable.eyes_10, R.drawable.eyes_11, R.drawable.eyes_12,
				R.drawable.eyes_13, R.drawable.eyes_14, R.drawable.eyes_15,
				R.drawable.eyes_16, R.drawable.eyes_17, R.drawable.eyes_18,
				R.drawable.eyes_19, R.drawable.eyes_20, R.drawable.eyes_21,
				R.drawable.eyes_22, R.drawable.eyes_23, R.drawable.eyes_24,
				R.drawable.eyes_25, R.drawable.eyes_26, R.drawable.eyes_27,
				R.drawable.eyes_28, R.drawable.eyes_29, R.drawable.eyes_30,
				R.drawable.eyes_31, R.drawable.eyes_32, R.drawable.eyes_33,
				R.drawable.eyes_34, R.drawable.eyes_35, R.drawable.eyes_36,
				R.drawable.eyes_37, R.drawable.eyes_38, R.drawable.eyes_39,
				R.drawable.eyes_40, R.drawable.eyes_41, R.drawable.eyes_42,
				R.drawable.eyes_43, R.drawable.eyes_44, R.drawable.eyes_45,
				R.drawable.eyes_46, R.drawable.eyes_47, R.drawable.eyes_48,
				R.drawable.eyes_49, R.drawable.eyes_50, R.drawable.eyes_51,
				R.drawable.eyes_52, R.drawable.eyes_53, R.drawable.eyes_54,
				R.drawable.eyes_55 });
	}
}
