/*
 * Publishes a post in the background and records the outcome. When the intent carries
 * TYPE_DELETE_CACHE, it instead removes the last published post from the file cache along with its
 * local image files. For a release, it trims the post's topics to those that appear in its text,
 * broadcasts the start and sends the post through NoteAction. On success the result callback
 * caches the post as the last published one and refreshes the user's recent topics; on failure it
 * saves the post as the user's draft. Either way it then broadcasts success or failure with the
 * post attached.
 */
package com.zaltarex.invitation;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.content.BroadcastUtil;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.utils.FileCacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ReleaseService extends IntentService {

	public static final String NOTE_RELEASE_SUCCESS = "com.zaltarex.note.RELEASE_SUCCESS";
	public static final String NOTE_RELEASE_FAILURE = "com.zaltarex.note.RELEASE_FAILURE";
	public static final String NOTE_RELEASE_START = "com.zaltarex.note.RELEASE_START";

	public static final String EXTRA_TYPE_DELETE_CACHE = "EXTRA_TYPE_DELETE_CACHE";
	public static final int TYPE_DELETE_CACHE = 1;

	private NoteAction noteAction;
	/**
	 * Holds the post of the intent being handled; the release callback reads it from this field.
	 */
	private Invitation invitation = null;

	public ReleaseService() {
		super(ReleaseService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The default of 0 means any intent without this extra is handled as a release.
		if (intent.getIntExtra(EXTRA_TYPE_DELETE_CACHE, 0) == TYPE_DELETE_CACHE) {
			deleteLastInvitation();
		} else {
			invitation = intent.getParcelableExtra("invitation");

			if (noteAction == null) {
				noteAction = new NoteAction(getApplicationContext());
			}
			if (invitation != null) {
				ArrayList<String> topics = invitation.getTopic();
				// Drops each topic whose text does not appear in the content, removing through the
				// iterator; topics run and swim with content that mentions only run leave just
				// run.
				if (topics != null && topics.size() > 0) {
					String content = invitation.getContent();
					Iterator<String> iterator = topics.iterator();
					while (iterator.hasNext()) {
						String s = iterator.next();
						if (!content.contains(s)) {
							iterator.remove();
						}
					}
				}
				BroadcastUtil.sendBroadcast(this, new Intent(NOTE_RELEASE_START));
				noteAction.release(invitation, new Request.OnResultListener<Invitation>() {

					@Override
					public void onResult(int result, ServerError serverError, Invitation response, Object... extras) {

						if (result == 1) {

							Gson gson = new Gson();
							// Stored under the plain key invitation, which deleteLastInvitation
							// later reads to find the images to delete.
							FileCacheUtil.cache(getApplicationContext(), "invitation",
									gson.toJson(invitation));

							User user = ZKApplication.getUser_2();
							if (user != null) {
								// A successful post clears the user's saved draft, kept under
								// invitation plus the user id.
								FileCacheUtil.deleteCache(getApplicationContext(), "invitation"
										+ user.userId);
								updateLatestTopic(user, invitation);
							}
							Intent intent = new Intent(NOTE_RELEASE_SUCCESS);
							intent.putExtra("invitation", invitation);
							BroadcastUtil.sendBroadcast(ReleaseService.this, intent);
						} else {

							User user = ZKApplication.getUser_2();
							if (user != null) {
								// The draft key is built from the user id set here; with no
								// logged-in user, the failed post is not saved.
								invitation.setUserId(user.userId);
								Gson gson = new Gson();
								FileCacheUtil.cache(
										getApplicationContext(),
										"invitation" + invitation.getUserId(),
										gson.toJson(invitation));
							}

							Intent intent = new Intent(NOTE_RELEASE_FAILURE);
							intent.putExtra("invitation", invitation);
							BroadcastUtil.sendBroadcast(ReleaseService.this, intent);
						}

					}
				});
			}
		}
	}

	private void deleteLastInvitation() {
		String ss = FileCacheUtil.getCache(getApplicationContext(), "invitation");
		if (ss != null) {
			Gson gson = new Gson();
			// getImageArray falls back to parsing images if the parsed list is null or empty, and
			// each image's extra is then used as a local file path.
			Invitation invitation = gson.fromJson(ss, Invitation.class);

			if (invitation != null) {
				FileCacheUtil.deleteCache(getApplicationContext(), "invitation");
				// The cache entry is deleted before this loop, so a failure here, such as a null
				// list, only leaves image files on disk.
				try {
					java.util.ArrayList<Image> imgs = invitation.getImageArray();
					for (Image imge : imgs) {
						File file = new File(imge.extra);
						if (file.isFile()) {
							file.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新历史Topic
	 * 
	 * @param user
	 * @param invitation
	 */
	private void updateLatestTopic(User user, Invitation invitation) {
		if (invitation != null && user != null) {
			ArrayList<String> topics = invitation.getTopic();
			if (topics != null) {
				// READ LATEST TOPIC
				String topicsJson = FileCacheUtil.getCache(getApplicationContext(), "topic"
						+ user.userId);
				Gson gson = new Gson();
				if (topicsJson != null) {
					ArrayList<String> latestTopics = gson.fromJson(topicsJson, new TypeToken<ArrayList<String>>() {
					}.getType());
					if (latestTopics != null) {
						// Copies the list before appending, so the post's own topic list is not
						// changed.
						topics = new ArrayList<String>(topics);
						topics.addAll(latestTopics);
					}
				}

				ArrayList<String> newTopics = new ArrayList<String>(10);
				// New topics come first, then saved ones; only the first 10 entries are read and
				// duplicates are skipped, so new a, b with saved b, c give a, b, c, and the stored
				// list can hold fewer than 10.
				int size = topics.size() > 10 ? 10 : topics.size();
				String s;
				for (int i = 0; i < size; i++) {
					s = topics.get(i);
					if (!newTopics.contains(s)) {
						newTopics.add(s);
					}
				}
				// An empty result leaves the saved topic list as it was.
				if (newTopics.size() > 0) {
					FileCacheUtil.cache(getApplicationContext(), "topic" + user.userId,
							gson.toJson(newTopics));
				}
			}
		}
	}
}
