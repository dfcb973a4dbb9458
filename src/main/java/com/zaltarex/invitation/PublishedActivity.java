/*
 * Composes a note on one screen while the album and picture pager screens edit the same picture
 * list through Bimp's static fields, so each lifecycle step here keeps that shared list in step
 * with the grid. onCreate empties Bimp and asks ReleaseService to drop old upload copies. It then
 * fills the note from the saved bundle, else from the launch extras, else from the stored draft;
 * onSaveInstanceState writes the pictures, topics and pending camera file that the bundle branch
 * reads back. The topic panel shows cached recent topics once, then pages hot topics from
 * NoteAction as its end comes into view. Posting builds an Invitation on a background thread,
 * starts ReleaseService with it, clears Bimp and finishes; going back also clears Bimp.
 */
package com.zaltarex.invitation;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.sport.BaseActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Topic;
import com.zaltarex.sport.bean.User;
import com.zaltarex.utils.FileCacheUtil;
import com.zaltarex.view.utils.TopBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a note: text, up to Bimp.MAX pictures (camera or albums; Bimp.images holds them) and
 * topics. "Post" hands the note to ReleaseService, which uploads it. Extras "file" (a picture's
 * path) and "text" start the note with them; without extras, a note that failed to post before
 * comes back.
 */
public class PublishedActivity extends BaseActivity {
	/**
	 * Request code matched in onActivityResult. It shares the value 1 with BUTTON_CAMERA, but
	 * request codes and dialog button ids are compared in different places, so the two cannot
	 * clash.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Ids passed to PopupDialog.add and compared in its click listener. BUTTON_CANCEL has no
	 * branch of its own, so that button only dismisses the dialog.
	 */
	private static final int BUTTON_CAMERA = 1;
	private static final int BUTTON_ALBUM = 2;
	private static final int BUTTON_CANCEL = 3;

	private EditText editText;
	private Button topBarRight;
	private TopicFrameLayout topicLayout;
	private GridAdapter adapter;

	/**
	 * Topics picked through addTopic, with no duplicates. They are saved across recreation, and
	 * post copies them into the Invitation.
	 */
	private ArrayList<String> topics = new ArrayList<String>();
	/**
	 * Where the camera app is told to write its photo. It is kept in the saved state because the
	 * activity can be recreated while the camera is open, and onActivityResult needs the path
	 * afterwards.
	 */
	private File cameraFile;
	private NoteAction noteAction;
	/**
	 * Next hot-topic page to request. It only advances when a non-empty page arrives, so a failed
	 * or empty page is requested again the next time the list end is reached.
	 */
	private int topicPage = 1;
	/**
	 * Set while a topic request is in flight, so repeated last-item callbacks do not start
	 * overlapping requests for the same page.
	 */
	private boolean topicLoading = false;
	/**
	 * Makes showTopics add the recent list and the hot-topics header only once per activity
	 * instance, however often the panel is opened.
	 */
	private boolean topicsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_edit);

		ImageView topBarLeft = (ImageView) findViewById(R.id.top_bar_left);
		TopBarUtil.setTopbarIcon(this, topBarLeft, R.drawable.top_bar_back);
		topBarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.top_bar_text)).setText(R.string.i_title);
		topBarRight = (Button) findViewById(R.id.top_bar_right);
		topBarRight.setText(R.string.post);
		topBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		editText = (EditText) findViewById(R.id.editText);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the picture count open the pager on a copy of the list, starting
				// at the tapped picture. The trailing position is the "add" cell, which opens the
				// source chooser; that cell exists only while there is room (see getCount).
				if (position < Bimp.images.size()) {
					Intent intent = new Intent(PublishedActivity.this, ImagePagerActivity.class);
					intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
					// putParcelableArrayListExtra takes an ArrayList, so Bimp.images is copied
					// into a new one.
					intent.putParcelableArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new ArrayList<Image>(Bimp.images));
					startActivity(intent);
				} else {
					choosePicture();
				}
			}
		});

		findViewById(R.id.topic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTopics();
			}
		});
		topicLayout = (TopicFrameLayout) findViewById(R.id.topicLayout);
		topicLayout.setLeftImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel's left image closes it without picking a topic.
				topicLayout.setVisibility(View.GONE);
			}
		});
		topicLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only String items are added as topics and close the panel; a click on any other
				// item leaves the panel open.
				Object topic = parent.getItemAtPosition(position);
				if (topic instanceof String) {
					addTopic((String) topic);
					topicLayout.setVisibility(View.GONE);
				}
			}
		});
		topicLayout.setOnLastItemVisibleListener(new TopicFrameLayout.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end of the topic list requests the next page; loadTopics drops the
				// call if a request is already running.
				loadTopics();
			}
		});

		// a new note: the pictures of the last one are dropped, and the copies the last post
		// uploaded are deleted once its upload is over
		Bimp.images.clear();
		Bimp.content = "";
		// The delete request goes out before any picture of the new note is added.
		Intent clean = new Intent(this, ReleaseService.class);
		clean.putExtra(ReleaseService.EXTRA_TYPE_DELETE_CACHE, ReleaseService.TYPE_DELETE_CACHE);
		startService(clean);

		// The branches below set priority. A recreated activity restores its bundle; a fresh
		// launch with a "file" or "text" extra uses those; only a fresh launch with neither extra
		// restores the stored draft.
		String file = getIntent().getStringExtra("file");
		String text = getIntent().getStringExtra("text");
		if (savedInstanceState != null) {
			// recreated (e.g. rotated): the note being written comes back; the EditText keeps its text
			Bimp.images.addAll(savedInstanceState.<Image>getParcelableArrayList("images"));
			topics.addAll(savedInstanceState.getStringArrayList("topics"));
			if (savedInstanceState.getString("cameraFile") != null) {
				cameraFile = new File(savedInstanceState.getString("cameraFile"));
			}
		} else if (file != null || text != null) {
			// The "file" extra is used only if it names an existing regular file. A bad path still
			// lets the "text" extra through.
			if (file != null && new File(file).isFile()) {
				Bimp.images.add(new Image(new File(file)));
			}
			if (text != null) {
				editText.setText(text);
			}
		} else {
			restoreDraft();
		}
		// Puts the cursor at the end, so a topic added before the user moves the cursor lands
		// after any restored or passed text.
		editText.setSelection(editText.getText().length());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putParcelableArrayList needs an ArrayList, so the shared list is copied.
		outState.putParcelableArrayList("images", new ArrayList<Image>(Bimp.images));
		outState.putStringArrayList("topics", topics);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The album and pager screens change Bimp.images while this screen is paused. Redrawing
		// here makes the grid show those changes when the user returns.
		adapter.notifyDataSetChanged();
	}

	/**
	 * A note that could not be posted is kept per user by ReleaseService; it is written again.
	 */
	private void restoreDraft() {
		// Drafts are stored per user under "invitation" plus the user id. With no logged-in user
		// or no stored draft, the note stays empty.
		User user = ZKApplication.getUser_2();
		if (user == null) return;
		String json = FileCacheUtil.getCache(getApplicationContext(), "invitation" + user.userId);
		if (json == null) return;
		try {
			Invitation draft = new Gson().fromJson(json, Invitation.class);
			if (draft == null) return;
			if (draft.getContent() != null) editText.setText(draft.getContent());
			ArrayList<Image> images = draft.getImageArray();
			if (images != null) {
				for (Image image : images) {
					// A picture comes back only if its file still exists and the list is below
					// Bimp.MAX. For example, a draft of three pictures whose second file was
					// deleted restores two.
					if (image.data != null && new File(image.data).isFile() && Bimp.images.size() < Bimp.MAX) {
						Bimp.images.add(image);
					}
				}
			}
			if (draft.getTopic() != null) topics.addAll(draft.getTopic());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void choosePicture() {
		PopupDialog dialog = new PopupDialog(this);
		dialog.add(BUTTON_CAMERA, R.string.dl_msg_take_photo, R.drawable.rectangle_button_selector);
		dialog.add(BUTTON_ALBUM, R.string.dl_msg_local_upload, R.drawable.rectangle_button_selector);
		dialog.add(BUTTON_CANCEL, R.string.cancel, R.drawable.rectangle_button_selector);
		final PopupDialog d = dialog;
		dialog.setOnClickListener(new PopupDialog.OnClickListener() {
			@Override
			public void onClick(int buttonId) {
				d.dismiss();
				// Camera and album are handled; cancel falls through with the dialog already
				// dismissed.
				if (buttonId == BUTTON_CAMERA) {
					takePhoto();
				} else if (buttonId == BUTTON_ALBUM) {
					startActivity(new Intent(PublishedActivity.this, PhotoAlbumActivity.class));
				}
			}
		});
		dialog.show();
	}

	private void takePhoto() {
		// Bimp deletes "CAM_IMG_" files once their compressed copy exists
		cameraFile = new File(FileUtils.getImageCacheDir(this), "CAM_IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full picture to cameraFile. onActivityResult
		// therefore reads that file rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			// Starting the capture throws if no app handles it. A toast is shown, and the file
			// named above is never written.
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.i_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo is added only after a RESULT_OK when the file really exists and the list still
		// has room below Bimp.MAX. Its mime type is set to JPEG to match the .jpg name chosen in
		// takePhoto.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.isFile()
				&& Bimp.images.size() < Bimp.MAX) {
			Image image = new Image(cameraFile);
			image.mimeType = "image/jpeg";
			Bimp.images.add(image);
			adapter.notifyDataSetChanged();
		}
	}

	private void showTopics() {
		topicLayout.setVisibility(View.VISIBLE);
		// The flag is set before any loading, so reopening the panel only shows it again.
		if (topicsLoaded) return;
		topicsLoaded = true;
		User user = ZKApplication.getUser_2();
		if (user != null) {
			String json = FileCacheUtil.getCache(getApplicationContext(), "topic" + user.userId);
			if (json != null) {
				// A TypeToken carries the generic list type to Gson, which a plain class literal
				// cannot express.
				List<String> recent = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
				}.getType());
				topicLayout.addRecent(recent);
			}
		}
		topicLayout.addGroup(getString(R.string.i_hot_topics));
		loadTopics();
	}

	private void loadTopics() {
		if (topicLoading) return;
		if (noteAction == null) noteAction = new NoteAction(this);
		topicLoading = true;
		// Requests pages of 20. The listener clears topicLoading whatever the outcome, so the next
		// end-of-list event can retry. Only status 1 with a non-empty list adds rows and moves to
		// the next page.
		noteAction.getTopic(topicPage, 20, new Request.OnResultListener<List<Topic>>() {
			@Override
			public void onResult(int status, ServerError error, List<Topic> result, Object... extra) {
				topicLoading = false;
				if (status == 1 && result != null && result.size() > 0) {
					topicLayout.addData(result);
					topicPage++;
				}
			}
		});
	}

	/**
	 * Puts the topic into the text where the cursor is; ReleaseService sends the topics the text
	 * still holds.
	 */
	private void addTopic(String topic) {
		if (TextUtils.isEmpty(topic)) return;
		// getSelectionStart is -1 when there is no selection, so it is raised to 0. The cursor
		// then goes after the inserted topic: with text "Morning run " and the cursor at 12,
		// inserting "#Running#" (9 chars) leaves the cursor at 21.
		int at = Math.max(editText.getSelectionStart(), 0);
		editText.getText().insert(at, topic);
		editText.setSelection(at + topic.length());
		// Picking a topic twice inserts its text twice, but the topic list keeps it once.
		if (!topics.contains(topic)) topics.add(topic);
	}

	private void post() {
		final String content = editText.getText().toString().trim();
		// The text is trimmed, so whitespace-only text counts as empty. A note is refused only
		// when it has neither text nor a picture.
		if (content.length() == 0 && Bimp.images.isEmpty()) {
			Toast.makeText(this, R.string.i_empty_note, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled so a second tap cannot start a second post. It is not re-enabled, because the
		// activity finishes once the note is handed off.
		topBarRight.setEnabled(false);
		show(false, getString(R.string.i_posting));
		new AsyncTask<Void, Void, Invitation>() {
			@Override
			protected Invitation doInBackground(Void... params) {
				// Compression runs here, off the main thread, before the cover is chosen and the
				// list is copied.
				Bimp.compressImage(getApplicationContext());
				boolean hasCover = false;
				// If no picture is marked as cover, the first one becomes the cover. This is the
				// same rule getView uses to draw the mark, so the posted cover matches what the
				// grid showed.
				for (Image image : Bimp.images) {
					hasCover |= image.cover;
				}
				if (!hasCover && Bimp.images.size() > 0) {
					Bimp.images.get(0).cover = true;
				}
				// Both lists are copied, so clearing Bimp in onPostExecute does not empty the
				// Invitation handed to the service.
				Invitation invitation = new Invitation(content, new ArrayList<Image>(Bimp.images));
				invitation.setTopic(new ArrayList<String>(topics));
				return invitation;
			}

			@Override
			protected void onPostExecute(Invitation invitation) {
				dismiss();
				Intent intent = new Intent(PublishedActivity.this, ReleaseService.class);
				intent.putExtra("invitation", invitation);
				startService(intent);
				// Cleared only after the service has the Invitation, so the next compose screen
				// starts empty.
				Bimp.images.clear();
				Bimp.content = "";
				Toast.makeText(PublishedActivity.this, R.string.i_post_started, Toast.LENGTH_SHORT).show();
				finish();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// With the topic panel open, back only closes the panel.
		if (topicLayout.getVisibility() == View.VISIBLE) {
			topicLayout.setVisibility(View.GONE);
			return;
		}
		// Leaving drops the shared pictures and content; nothing is stored as a draft here.
		Bimp.images.clear();
		Bimp.content = "";
		super.onBackPressed();
	}

	/**
	 * The chosen pictures (the cover marked), then an "add" cell while fewer than Bimp.MAX.
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for "add" while there is room. For example, 2 pictures give 3 cells;
			// at Bimp.MAX pictures there are exactly Bimp.MAX cells.
			int size = Bimp.images.size();
			return size < Bimp.MAX ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			// The "add" cell has no item, so it maps to null.
			return position < Bimp.images.size() ? Bimp.images.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PublishedActivity.this).inflate(R.layout.invitation_show_img, parent, false);
			}
			MyImageView image = (MyImageView) convertView.findViewById(R.id.image);
			if (position < Bimp.images.size()) {
				Image img = Bimp.images.get(position);
				// A picture shows the cover mark if it is marked itself, or if it is first and no
				// picture is marked. With three unmarked pictures, the first is marked; once the
				// third is marked, only the third is.
				boolean cover = img.cover;
				if (!cover) {
					cover = position == 0;
					for (Image other : Bimp.images) {
						if (other.cover) cover = false;
					}
				}
				image.setCover(cover);
				// setGif receives whether img.mimeType() equals "gif", ignoring case.
				image.setGif("gif".equalsIgnoreCase(img.mimeType()));
				Glide.with(PublishedActivity.this).load(new File(img.data)).into(image);
			} else {
				image.setCover(false);
				image.setGif(false);
				// A recycled cell may still hold a picture's Glide load and marks. Clearing both
				// stops a late load from replacing the "add" icon.
				Glide.clear(image);
				image.setImageResource(R.drawable.invitation_icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
