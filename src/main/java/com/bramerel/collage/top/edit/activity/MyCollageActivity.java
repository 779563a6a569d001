/*
 * Gallery of saved collages. On create it lists the files in ParentCollageActivity.picturesDir in
 * reversed listing order, hands them to MyCollageAdapter, and shows either the vertical list with
 * its header or an empty view. A non-cancellable loading dialog appears when there are items and
 * closes when the adapter calls onImageLoaded. The adapter's action callback reports a position
 * and an action code: 1 shares that file through the FileProvider, and 2 asks for confirmation and
 * then deletes it through removeCollageAt. Like the home screen, it keeps itself in App's activity
 * list for its lifetime.
 */
package com.bramerel.collage.top.edit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.bramerel.collage.top.edit.App;
import com.bramerel.collage.top.edit.adapter.MyCollageAdapter;
import com.bramerel.in.photo.collage.R;
import com.bramerel.in.photo.collage.app.ParentCollageActivity;
import com.bramerel.in.photo.collage.ActivityStatsHelper;
import com.bramerel.in.photo.collage.MyCollageItem;
import com.bramerel.in.photo.collage.DefaultSprite;
import com.bramerel.in.photo.filtergpu.utils.loading.LoadingProgressBar;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MyCollageActivity extends AutoLayoutActivity implements
		MyCollageAdapter.OnImageLoadedCallback {

	public ArrayList<MyCollageItem> collageItems;
	public MyCollageAdapter adapter;
	/**
	 * Positions reported by the adapter's action callback index into this list, so its order has
	 * to match what the adapter shows.
	 */
	public ArrayList<File> collageFiles;
	public Context context;
	public RecyclerView recyclerView;
	public ArrayList<File> draftFiles;
	public Dialog loadingDialog;
	public ImageView backButton;
	public RelativeLayout emptyView;
	public Toast toast = null;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollage);
		((App) getApplication()).activities.add(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		recyclerView = findViewById(R.id.rv_mycollage);
		backButton = findViewById(R.id.back);
		emptyView = findViewById(R.id.collage_null_show);

		collageItems = new ArrayList<>();
		collageFiles = new ArrayList<>();
		// listFiles returns null when the directory is missing or unreadable; this guard avoids a
		// NullPointerException and leaves the list empty.
		if(ParentCollageActivity.picturesDir.listFiles() != null) {
			for(File f : ParentCollageActivity.picturesDir.listFiles()) {
				collageFiles.add(f);
			}
			// Reverses the listing order, e.g. [a, b, c] becomes [c, b, a].
			Collections.reverse(collageFiles);
		}

		draftFiles = new ArrayList<>();
		if(ParentCollageActivity.filesDir.listFiles() != null) {
			for(File f : ParentCollageActivity.filesDir.listFiles()) {
				draftFiles.add(f);
			}
			Collections.reverse(collageItems);
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		// This replaces the horizontal manager set just above, so the list scrolls vertically.
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new MyCollageAdapter(context, collageFiles);

		// Shown only when there is something to load. The dialog cannot be cancelled, so onImageLoaded,
		// the adapter callback, is the only place it is dismissed.
		if (loadingDialog == null && adapter.getItemCount() > 0) {
			loadingDialog = MyCollageActivity.createLoadingDialog(this);
			loadingDialog.show();
		}
		recyclerView.setAdapter(adapter);
		RecyclerViewHeader header = findViewById(R.id.header);
		header.attachTo(recyclerView, true);
		// With no files the list is hidden and emptyView is shown; no loading dialog was created
		// in that case.
		if(adapter.getItemCount() == 0){
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter.setActionListener(new MyCollageAdapter.OnItemActionListener() {
			@Override
			public void onItemAction(final int position, View view, int action) {

				// Codes other than 1 and 2 are ignored.
				switch (action) {
					case 1:
                        // A file:// Uri may not leave the app on API 24 and up, so the file goes out
                        // through the app's FileProvider with read access granted.
                        Uri imageUri = FileProvider.getUriForFile(context,
                                getPackageName() + ".fileprovider", collageFiles.get(position));
                        Intent shareIntent = new Intent();
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/jpeg");
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
						break;

					case 2:
						AlertDialog.Builder builder = new AlertDialog.Builder(MyCollageActivity.this);
						builder.setTitle("");
						builder.setMessage(R.string.delete_content);

						builder.setNegativeButton(R.string.delete_n, null);
						builder.setPositiveButton(R.string.delete_y, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								// position was captured when the item was tapped and is applied to
								// collageFiles as it stands when the user confirms.
								removeCollageAt(position);
								adapter.notifyDataSetChanged();
								// Swaps to the empty view once the last collage is gone.
								if(adapter.getItemCount() == 0) {
									recyclerView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
								}
							}
						});
						builder.show();
						break;
				}
			}
		});
	}

	@Override
	public void onImageLoaded() {

		// loadingDialog stays null when the list started empty, hence the null check; isShowing
		// guards against a second dismiss.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		(((App) getApplication()).activities).remove(this);
	}

	/**
	 * Collage images loading process
	 */
	public class LoadCollagesTask extends AsyncTask <Void, Void, ArrayList<MyCollageItem>> {

		@Override
		public ArrayList<MyCollageItem> doInBackground(Void... voids) {

			// Decodes each file at full size on the background thread; BitmapFactory.decodeFile
			// returns null for an unreadable file, and that null goes into the item.
			for(int i = 0; i < collageFiles.size(); i++) {
				Bitmap bitmap = BitmapFactory.decodeFile(collageFiles.get(i).getAbsolutePath());
				MyCollageItem myCollage = new MyCollageItem(bitmap, null, 0.2f);
				collageItems.add(myCollage);

			}
			return null;
		}

		@Override
		public void onPostExecute(ArrayList<MyCollageItem> myCollages) {
			super.onPostExecute(myCollages);
			collageItems = myCollages;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityStatsHelper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStatsHelper.onResume(this);
	}

	private void removeCollageAt(int imagePos) {

		// Throws IndexOutOfBoundsException if imagePos is past the end of the list.
		File file = collageFiles.get(imagePos);
		// Length is read before anything is deleted, because a deleted file reports 0, and the
		// scan block below would then be skipped.
		long length = file.length();
		if (collageFiles != null) {
			Iterator<File> iterator = collageFiles.iterator();
			while (iterator.hasNext()) {
				File imageFile = iterator.next();
				// Matches by name, so every entry with this file's name is deleted and dropped;
				// iterator.remove avoids a ConcurrentModificationException.
				if (file.getName().equals(imageFile.getName())) {
					imageFile.delete();
					iterator.remove();
				}
			}
		}
		// By now the loop has deleted the file and removed it from the list, so delete and remove
		// here find nothing left; the broadcast asks the media scanner to rescan that path.
		if (file != null && length > 0) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(Uri.fromFile(file));
			sendBroadcast(mediaScanIntent);
			file.delete();
			collageFiles.remove(file);
			adapter.notifyItemRemoved(imagePos);
			// Rebinds the items that moved up: with 5 files and index 1 removed, 4 remain and the
			// range is 3 items starting at 1.
			adapter.notifyItemRangeChanged(imagePos, collageFiles.size() - imagePos);
		}
	}

	/**
	 * Loading Dialog
	 */
	public static Dialog createLoadingDialog(Context context) {

		// Inflated without a parent; only the view with id layoutDialogview is set as the dialog's
		// content, at full width and height.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v = layoutInflater.inflate(R.layout.sub_style_filter_loadingdialog, null);// get dialog view
		LinearLayout layout = v.findViewById(R.id.layoutDialogview);// find layout
		LoadingProgressBar progressBar = v.findViewById(R.id.pboading);
		progressBar.setIndeterminateDrawable(new DefaultSprite());
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_style);// set dialog style
		loadingDialog.setCancelable(false);// can not back
		loadingDialog.setContentView(layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}

	private void showToast(String text) {
		// Reuses one Toast so quick repeated calls replace its text instead of queuing several
		// toasts.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
