package com.melneria.eyecolourchanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Emoji stickers_1..stickers_28 for the text dialog's emojiGallery, in the editors' emojiIds order.
 * The other image galleries and grids pass their own drawables.
 */
public class StickerAdapter extends BaseAdapter {
	private Context context;
	private int[] ids;

	public StickerAdapter(Context context) {
		this(context, new int[] {
				R.drawable.stickers_1, R.drawable.stickers_2, R.drawable.stickers_3,
				R.drawable.stickers_4, R.drawable.stickers_5, R.drawable.stickers_6,
				R.drawable.stickers_7, R.drawable.stickers_8, R.drawable.stickers_9,
				R.drawable.stickers_10, R.drawable.stickers_11, R.drawable.stickers_12,
				R.drawable.stickers_13, R.drawable.stickers_14, R.drawable.stickers_15,
				R.drawable.stickers_16, R.drawable.stickers_17, R.drawable.stickers_18,
				R.drawable.stickers_19, R.drawable.stickers_20, R.drawable.stickers_21,
				R.drawable.stickers_22, R.drawable.stickers_23, R.drawable.stickers_24,
				R.drawable.stickers_25, R.drawable.stickers_26, R.drawable.stickers_27,
				R.drawable.stickers_28 });
	}

	StickerAdapter(Context context, int[] ids) {
		this.context = context;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// A square cell: the image keeps its proportions within the width its parent gives.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView
				: new ImageView(context);
		view.setAdjustViewBounds(true);
		view.setImageResource(ids[position]);
		return view;
	}
}
