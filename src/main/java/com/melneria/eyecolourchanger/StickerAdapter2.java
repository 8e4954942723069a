/*
 * Reuses StickerAdapter's cells with the 25 drawables sticker_1..sticker_25, so gallery position n
 * maps to sticker_(n+1); the sticker test relies on this match.
 */
package com.melneria.eyecolourchanger;

import android.content.Context;

/**
 * Stickers sticker_1..sticker_25 for the editors' stickerGallery, in the order of their stickerIds.
 */
public class StickerAdapter2 extends StickerAdapter {

	/**
	 * Appending keeps earlier positions, while inserting shifts every later sticker.
	 */
	public StickerAdapter2(Context context) {
		super(context, new int[] {
				R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
				R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6,
				R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9,
				R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12,
				R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
				R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18,
				R.drawable.sticker_19, R.drawable.sticker_20, R.drawable.sticker_21,
				R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24,
				R.drawable.sticker_25 });
	}
}
