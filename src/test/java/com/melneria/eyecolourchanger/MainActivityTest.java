/*
 * Robolectric tests for the photo editor. startEditor opens each one on the shared test photo,
 * with eye 32 chosen from the photo grid and external storage mounted. They cover the eye drawing
 * on the 1080 px background, the text dialog with emoji, sticker dragging and pinching through
 * PhotoSortrView, and the key that toggles overlay frames. They also cover saving with and without
 * mounted storage, the share screen and the ad. Pixel checks go through TestPhotos helpers and the
 * EYES positions.
 */
package com.melneria.eyecolourchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The photo editor: eyes, text, stickers, save, share and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// Eye centres that the detector finds in the test photo (400 px), as the editor's 1080 px square has them.
	static final int[][] EYES = { { 524, 216 }, { 425, 210 } };

	private MainActivity editor;

	@Before
	public void startEditor() throws Exception {
		// Set before the activity is built, so the editor already sees mounted storage during
		// setup. The storage-removed test builds a second editor after changing this state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// GridType 1 is what the photo grid sends, and gridNo 32 selects eyes_33 under
		// EyeImageAdapter's numbering.
		Intent start = new Intent().putExtra("gridNo", 32).putExtra("GridType", 1)
				.putExtra("ImageUri", TestPhotos.face().getPath());
		editor = Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	@Test
	public void drawsTheChosenEyeOverBothEyesAndLeavesTheRest() throws Exception {
		View square = editor.findViewById(R.id.mLayout);
		Bitmap photo = ((BitmapDrawable) square.getBackground()).getBitmap();
		// The background is the photo made into a 1080 x 1080 square, and the layout's height must
		// match that width.
		assertEquals(1080, photo.getWidth());
		assertEquals(1080, square.getHeight());
		TestPhotos.assertEyesAt(photo, 32, EYES);

		// Rebuilds the square with the same centre crop but without eyes, to compare pixel by
		// pixel.
		Bitmap before = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(TestPhotos.face().getPath()), 1080, 1080);
		int[] now = new int[1080 * 1080], was = new int[1080 * 1080];
		photo.getPixels(now, 0, 1080, 0, 0, 1080, 1080);
		before.getPixels(was, 0, 1080, 0, 0, 1080, 1080);
		for (int i = 0; i < now.length; i++) {
			int x = i % 1080, y = i / 1080;
			// Only pixels near an eye may differ: |y - 213| < 20 covers rows 194 to 232, which
			// includes both eye rows 216 and 210, and the x tests cover 505 to 543 and 406 to 444.
			boolean nearEye = Math.abs(y - 213) < 20 && (Math.abs(x - 524) < 20 || Math.abs(x - 425) < 20);
			assertTrue(x + "," + y, nearEye || now[i] == was[i]);
		}
		// The face button leaves the editor by finishing it.
		editor.findViewById(R.id.btn_face).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void textDialogInsertsTheTappedEmojiAndDonePutsTheTextOnThePhoto() {
		editor.findViewById(R.id.btn_text).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.editText);
		input.setText("Hi");
		// Caret after "H", so the emoji goes between the two letters.
		input.setSelection(1);
		Gallery emoji = (Gallery) dialog.findViewById(R.id.emojiGallery);
		TestPhotos.idle(100);
		View cell = emoji.getChildAt(1);
		// The gallery's second visible child need not be position 1, so the real position is read
		// to know which emoji to expect.
		int position = emoji.getPositionForView(cell);
		TestPhotos.tap(emoji, cell);
		dialog.findViewById(R.id.btn_edittext_done).performClick();

		TextView text = (TextView) editor.findViewById(R.id.textView);
		Spanned shown = (Spanned) text.getText();
		// The emoji takes up one '.' character in the text, and an ImageSpan over index 1 to 2
		// draws stickers_(position+1) in its place.
		assertEquals("H.i", shown.toString());
		ImageSpan[] spans = shown.getSpans(1, 2, ImageSpan.class);
		assertEquals(1, spans.length);
		assertTrue(((BitmapDrawable) spans[0].getDrawable()).getBitmap()
				.sameAs(TestPhotos.drawable("stickers_" + (position + 1))));
		assertFalse(dialog.isShowing());

		// Tapping the shown text reopens the dialog, and cancel must leave the text as it was.
		text.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("other");
		dialog.findViewById(R.id.btn_edittext_cancel).performClick();
		assertEquals("H.i", text.getText().toString());

		((SeekBar) editor.findViewById(R.id.blurSeekbar)).setProgress(25);
		assertEquals(270, editor.findViewById(R.id.outerStripLayout).getPaddingBottom());
	}

	/** Two fingers at (x0, 640) and (x1, 640). */
	private static MotionEvent twoFingers(int action, float x0, float x1) {
		// The second pointer gets id 1 so the two fingers are distinct. Both lie on y = 640, so
		// their span is simply |x1 - x0|.
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[1].id = 1;
		at[0].x = x0;
		at[1].x = x1;
		at[0].y = at[1].y = 640;
		// Precision is 1 and the meta state, buttons, device, edge flags, source and flags are all
		// 0. PhotoSortrView reads only the action, the pointer count and the coordinates.
		return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void tappedStickerLandsOnThePhotoMovesWithAFingerAndScalesWithTwo() {
		editor.findViewById(R.id.btn_sticker).performClick();
		Gallery stickers = (Gallery) editor.findViewById(R.id.stickerGallery);
		TestPhotos.idle(100);
		View cell = stickers.getChildAt(1);
		int position = stickers.getPositionForView(cell);
		TestPhotos.tap(stickers, cell);
		View sorter = editor.findViewById(R.id.photoSorter);
		int colour = TestPhotos.colour("sticker_" + (position + 1));
		// A newly loaded overlay is placed at the view's centre, so pixel (540, 540) must show the
		// sticker's colour.
		assertTrue(TestPhotos.near(colour, TestPhotos.draw(sorter).getPixel(540, 540)));

		TestPhotos.touch(sorter, MotionEvent.ACTION_DOWN, 540, 540);
		// A one-finger move of (+200, +100) shifts the sticker centre from (540, 540) to (740,
		// 640), after which the old centre must be transparent.
		TestPhotos.touch(sorter, MotionEvent.ACTION_MOVE, 740, 640);
		TestPhotos.touch(sorter, MotionEvent.ACTION_UP, 740, 640);
		Bitmap moved = TestPhotos.draw(sorter);
		assertTrue(TestPhotos.near(colour, moved.getPixel(740, 640)));
		assertEquals(0, moved.getPixel(540, 540));

		// Before the pinch, 80 px right of the new centre lies outside the sticker.
		assertEquals(0, moved.getPixel(820, 640));
		TestPhotos.touch(sorter, MotionEvent.ACTION_DOWN, 700, 640);
		// Finger 0 is down at 700, inside the sticker, and finger 1 joins at 780, giving startSpan
		// 80. Moving the fingers to 660 and 820 makes the span 160, so the scale doubles and (820,
		// 640) falls inside the sticker.
		sorter.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 700, 780));
		sorter.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 660, 820));
		moved = TestPhotos.draw(sorter);
		assertTrue(TestPhotos.near(colour, moved.getPixel(820, 640)));

		// This pixel is 128 px left of the centre, where the test expects the frame's left side
		// after the doubling. It must turn white, the frame colour, once the centre key is
		// pressed.
		int edge = moved.getPixel(740 - 128, 600);
		editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(edge != Color.WHITE && TestPhotos.draw(sorter).getPixel(740 - 128, 600) == Color.WHITE);
	}

	@Test
	public void saveWritesThePhotoAsShownThenSharesItAndShowsTheAd() {
		// Adds the overlay straight to the static list, bypassing the gallery.
		MainActivity.addOverlay(BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_1));
		((TextView) editor.findViewById(R.id.textView)).setText("Hello");
		// The saved file's name ends in this stored count plus one.
		int count = PreferenceManager.getDefaultSharedPreferences(editor).getInt("count", 0);
		assertEquals(Color.LTGRAY, TestPhotos.draw(editor.findViewById(R.id.adView)).getPixel(2, 2));
		editor.findViewById(R.id.btn_save).performClick();

		File saved = new File(Environment.getExternalStorageDirectory(), "Eye Colour Changer/2131165253" + (count + 1) + ".jpg");
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(1080, picture.getWidth());
		// The saved JPEG keeps the 1080 px size and still shows the eyes and the centred sticker,
		// so the file matches the on-screen composition.
		TestPhotos.assertEyesAt(picture, 32, EYES);
		assertTrue(TestPhotos.near(TestPhotos.colour("sticker_1"), picture.getPixel(540, 540)));
		// Each save raises the stored count by one.
		assertEquals(count + 1, PreferenceManager.getDefaultSharedPreferences(editor).getInt("count", 0));
		assertEquals("Save to : " + Environment.getExternalStorageDirectory(), ShadowToast.getTextOfLatestToast());
		// After saving, the editor starts ShareActivity with the saved path, leaves a dialog
		// showing and finishes.
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(saved.getAbsolutePath(), share.getStringExtra("ImageUri"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(editor.isFinishing());

		// the next photo starts without this one's sticker
		Robolectric.buildActivity(MainActivity.class, editor.getIntent()).setup();
		MainActivity.addOverlay(TestPhotos.drawable("sticker_1"));
		assertEquals(1, MainActivity.overlays.size());
	}

	@Test
	public void withoutMountedStorageSaveKeepsThePictureAndAFailedCopyKeepsTheEditorOpen() {
		// With storage removed, saving targets Image_1.jpg in the app's files directory instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		editor = Robolectric.buildActivity(MainActivity.class, editor.getIntent()).setup().get();
		File saved = new File(editor.getFilesDir(), "Image_1.jpg");
		saved.mkdir(); // a folder in the way, which the copy cannot write
		editor.findViewById(R.id.btn_save).performClick();
		// A failed copy shows this toast, starts no activity and keeps the editor open.
		assertEquals("Could not save the image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertFalse(editor.isFinishing());

		// Once the blocking folder is gone, the same save succeeds and passes the internal path on
		// to ShareActivity.
		saved.delete();
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals(1080, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(saved.getAbsolutePath(), shadowOf(editor).getNextStartedActivity().getStringExtra("ImageUri"));
	}

	@Test
	public void shareSendsTheSavedPictureThroughAChooser() throws Exception {
		File face = TestPhotos.face();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("ImageUri", face.getPath())).setup().get();
		ImageView image = (ImageView) share.findViewById(R.id.shareImage);
		// 400 is the test photo's own width, because ShareActivity decodes the file without
		// scaling it to 1080.
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file Uri for the same path, not a content Uri.
		assertEquals(android.net.Uri.fromFile(face), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
