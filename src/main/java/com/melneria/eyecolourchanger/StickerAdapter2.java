package com.melneria.eyecolourchanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Stickers sticker_1..sticker_25 for stickerGallery, in the editors' stickerIds order.
 */
public class StickerAdapter2 extends BaseAdapter {
	private Context context;
	private int[] ids = {
			R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
			R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6,
			R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9,
			R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12,
			R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
			R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18,
			R.drawable.sticker_19, R.drawable.sticker_20, R.drawable.sticker_21,
			R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24,
			R.drawable.sticker_25 };

	public StickerAdapter2(Context context) {
		this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView
				: new ImageView(context);
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new Gallery.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageResource(ids[position]);
		return view;
	}
}
