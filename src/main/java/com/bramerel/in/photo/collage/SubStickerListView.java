/*
 * Builds a horizontal strip of sticker thumbnail cells. The constructor inflates one cell per
 * slot, sizes them in layoutCells and reads the sticker list from a JSON asset. In the AsyncTask's
 * onPostExecute, setTemplateImages fills every cell except the first and last from that list. It
 * also starts a CellImageTask per cell to decode the thumbnail off the main thread. Image views
 * carry ids offset by 10000, so onClick can turn a view back into its index and report that cell's
 * id to the CellClickListener. The activity's current page selects which cell is drawn with focus.
 */
package com.bramerel.in.photo.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bramerel.in.photo.collage.app.ParentCollageActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubStickerListView extends LinearLayout implements View.OnClickListener {
	public ParentCollageActivity activity;
	public ImageView[] images;
	public ProgressBar[] progressBars;
	public RelativeLayout[] layouts;
	public int count;
	public ImageView[] focusViews;
	public CellClickListener listener;
	public String[] thumbnails;
	public String[] ids;
	public String[] paths;
	public int[] colors;
	public ArrayList<CellImageTask> tasks = new ArrayList<CellImageTask>();

	public interface CellClickListener {
		public void onCellClick(int index, String id);
	}

	public String getId(int index) {
		return ids[index];
	}

	public ProgressBar getProgressBar(int index) {
		return progressBars[index];
	}

	public boolean isNotCurrent(int index) {
		return activity.getCurrentPage() != index;
	}

	/**
	 * Uses the current page number as a child index, so pages and cells must line up one to one.
	 */
	public int getChildPositionX() {
		View child = this.getChildAt(activity.getCurrentPage());
		return child.getLeft();
	}

	public final class CellImageTask extends AsyncTask<Object, Void, Bitmap> {
		public int position;
		public String name;
		public String folder;

		public CellImageTask(int position, String name, String folder) {
			super();
			this.position = position;
			this.name = name;
			this.folder = folder;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Bitmap doInBackground(Object... params) {
			if (isCancelled()) {
				return null;
			}
			// first pass only reads the bounds to pick a sample size
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inJustDecodeBounds = true;
			BitmapLoader.decode(activity, folder, name, opts);
			ViewGroup.LayoutParams layoutParams = images[position].getLayoutParams();
			// The sample size is chosen against the ImageView's layout width and height, which
			// layoutCells sets in the constructor before any task starts.
			opts.inSampleSize = ImageUtils.calculateInSampleSize(opts,
					layoutParams.width, layoutParams.height);
			opts.inJustDecodeBounds = false;
			return BitmapLoader.decode(activity, folder, name, opts);
		}

		@Override
		public void onPostExecute(Bitmap result) {
			// A null result, including the cancelled case, leaves the cell's current image
			// untouched.
			if (result == null) {
				if (position != 0 && position != images.length - 1) {
					if (ImageUtils.isSdCardDirectoryPresent(activity)
							&& position == 1) {
					}
					return;
				}
				return;
			}
			ImageUtils.recycleImageViewBitmap(images[position]);
			images[position].setImageBitmap(result);
			images[position].invalidate();
		}

	}

	public SubStickerListView(ParentCollageActivity parentActivity, int imageCount,
			CellClickListener listener, final Runnable callback) {
		super(parentActivity);
		this.activity = parentActivity;
		this.count = imageCount;
		this.listener = listener;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setOrientation(HORIZONTAL);
		images = new ImageView[count];
		progressBars = new ProgressBar[count];
		layouts = new RelativeLayout[count];
		focusViews = new ImageView[count];

		LayoutInflater layoutInflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < this.count; i++) {
			// Inflating with attachToRoot true appends cell i as child i, which is why
			// getChildAt(i) finds the views just inflated.
			layoutInflater.inflate(
					R.layout.layout_sub_sticker_hs_cell, this, true);
			layouts[i] = getChildAt(i).findViewById(
					R.id.layoutSubStickerHS);
			images[i] = getChildAt(i).findViewById(
					android.R.id.icon);
			progressBars[i] = getChildAt(i).findViewById(
					R.id.pbSubStickerHS);
			focusViews[i] = getChildAt(i).findViewById(
					R.id.ivSubStickerHSFocus);

			// onClick subtracts the same 10000 to recover the index; for example, id 10003 is cell
			// 3.
			images[i].setId(10000 + i);
			images[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			images[i].setOnClickListener(this);
		}

		layoutCells();

		/* ================= Thumbnails ====================== */
		thumbnails = new String[images.length];
		ids = new String[images.length];
		paths = new String[images.length];
		colors = new int[images.length];
		
		// Stickers are read synchronously here; the AsyncTask below only defers setTemplateImages
		// and the callback to onPostExecute on the main thread.
		final StickerInfo[] stickers = loadStickers(parentActivity);
		
		new AsyncTask<Object, Void, StickerInfo[]>() {
			@Override
			public void onPostExecute(StickerInfo[] stickers) {
				setTemplateImages(stickers);
				// With no callback, the activity's loadCurrentStickerPage runs instead.
				if (callback == null) {
					activity.loadCurrentStickerPage();
				} else {
					callback.run();
				}
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public StickerInfo[] doInBackground(Object... params) {
				return stickers;
			}

		}.execute();
	}

	/**
	 * Turns the sticker config asset into StickerInfo entries. Ids marked deleted in shared
	 * preferences are skipped, as are entries whose JSON or color is malformed, and a null array
	 * from readJsonArray yields an empty array.
	 */
	private StickerInfo[] loadStickers(Context context) {
		ArrayList<StickerInfo> listTemp = new ArrayList<StickerInfo>();
		JSONArray arrayStickerFill = AssetsUtil.readJsonArray(context.getAssets(), AssetsUtil.getStickerConfigName());
		if (arrayStickerFill != null) {
			for (int i = 0; i < arrayStickerFill.length(); i++) {
				try {
					JSONObject temp = arrayStickerFill.getJSONObject(i);
					// Every entry gets the folder "asset", which setTemplateImages later passes to
					// CellImageTask as its folder.
					final String folder = "asset";
					final String id = temp.optString("id");
					boolean isDeleted = activity.getSharedPreferences(
							"SHARE_PREF_PRELOAD_STICKERS", Context.MODE_PRIVATE)
							.getBoolean("SHARE_PREF_KEY_STICKER_DELETED" + id, false);
					if (isDeleted) {
						continue;
					}
					final String name = temp.optString("name");
					String thumb = temp.optString("thumbnail");
					final String path = temp.optString("path");
					String backgroundColor = temp.optString("backgroundColor");
					int color = activity.getResources().getColor(R.color.function_detail_layout_bg);
					if (backgroundColor != null && !backgroundColor.isEmpty()) {
						// Color.parseColor throws IllegalArgumentException on an unknown color
						// string, which skips the entry below.
						color = Color.parseColor(backgroundColor);
					}
					// Keeps the red, green and blue of the chosen color but always takes alpha
					// from the function_detail_layout_bg resource. For example, #FF336699 with a
					// resource alpha of 0x80 becomes 0x80336699.
					int colorR = Color.red(color);
					int colorG = Color.green(color);
					int colorB = Color.blue(color);
					int colorA = Color.alpha(getResources().getColor(R.color.function_detail_layout_bg));
					color = Color.argb(colorA, colorR, colorG, colorB);
					
					StickerInfo stickerInfo = new StickerInfo(id, name, null, folder, thumb, "", path, color);
					
					listTemp.add(stickerInfo);
				} catch (JSONException | IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

		StickerInfo[] stickers = new StickerInfo[listTemp.size()];
		listTemp.toArray(stickers);
		return stickers;
	}

	@Override
	public void onClick(View v) {
		// Reverses the 10000 offset from the constructor. The first and last cells never get an id
		// assigned, so their clicks report a null id.
		int index = v.getId() - 10000;
		if (listener != null) {
			listener.onCellClick(index, getId(index));
		}
	}

	/**
	 * Cell 0 and the last cell are hidden spacers, and cell i shows sticker i - 1, so stickers
	 * needs at least count - 2 entries. With 5 cells, cells 1 to 3 show stickers 0 to 2.
	 */
	public void setTemplateImages(final StickerInfo[] stickers) {
		for (int i = 0; i < images.length; i++) {
			if (i == 0) {
				images[i].setBackgroundResource(0);
				layouts[i].setVisibility(View.GONE);

			} else if (i == images.length - 1) {
				images[i].setBackgroundResource(0);
				layouts[i].setVisibility(View.GONE);
			} else {
				String name = stickers[i - 1].name;
				String thumb = stickers[i - 1].folder;
				thumbnails[i] = thumb;
				ids[i] = stickers[i - 1].id;
				paths[i] = stickers[i - 1].path;
				colors[i] = stickers[i - 1].color;

				images[i].setContentDescription(String.valueOf(ids[i]));

				CellImageTask task = new CellImageTask(i, name, thumb);
				tasks.add(task);
				AsyncTaskUtil.execute(task);
			}
		}

	}

	/**
	 * Every cell gets the same width. The image in the current page's cell is sized to 81% of the
	 * cell and the others to 90%; a 100 px cell gives images of 81 px and 90 px.
	 */
	public void layoutCells() {
		int cellWH = getResources().getDimensionPixelSize(
				R.dimen.sub_sticker_mix_cell_wh);

		for (int i = 0; i < count; i++) {
			setViewWidth(layouts[i], cellWH);

			ImageView view = images[i];
			if (i == activity.getCurrentPage()) {
				focusViews[i].setVisibility(View.VISIBLE);
				int iWH = (int) (cellWH * 0.9f * 0.9f);
				setViewSize(view, iWH, iWH);
			} else {
				int iWH = (int) (cellWH * 0.9f);
				setViewSize(view, iWH, iWH);
				focusViews[i].setVisibility(View.GONE);
			}
		}
	}

	private void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		view.setLayoutParams(layoutParams);

	}

	private void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		view.setLayoutParams(layoutParams);

	}

	/**
	 * Simulates a tap on cell 1, or on cell 2 when an SD card directory is present. It returns
	 * false when that cell is the last spacer or beyond; with 3 cells and an SD directory, index 2
	 * fails the check because 3 > 3 is false.
	 */
	public boolean clickDefaultCell() {
		int index = 1;
		if (ImageUtils.isSdCardDirectoryPresent(activity)) {
			index = index + 1;
		}
		if (images.length > index + 1 && images[index] != null) {
			final int indexFinal = index;
			// Posting queues the click on the view's message loop rather than firing it inside the
			// caller.
			images[index].post(new Runnable() {

				@Override
				public void run() {
					images[indexFinal].callOnClick();
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Acts only when an SD card directory is present. The visibility checks avoid posting a change
	 * that is already in effect, and the change itself runs as a posted Runnable.
	 */
	public void setSecondCellVisible(boolean value) {
		if (ImageUtils.isSdCardDirectoryPresent(activity)) {
			if (value && layouts[1].getVisibility() != View.VISIBLE) {
				layouts[1].post(new Runnable() {

					@Override
					public void run() {
						layouts[1].setVisibility(View.VISIBLE);
					}
				});

			} else if (!value && layouts[1].getVisibility() != View.GONE) {
				layouts[1].post(new Runnable() {

					@Override
					public void run() {
						layouts[1].setVisibility(View.GONE);
					}
				});
			}
		}
	}
}
