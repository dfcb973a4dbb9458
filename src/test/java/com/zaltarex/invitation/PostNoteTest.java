/*
 * Robolectric tests that drive PublishedActivity against the fake backend from BackendRule.
 * Pictures are ticked in ImageGridActivity, which fills the shared Bimp list, and topics are
 * picked from the topic panel. Each post is completed by running the started ReleaseService by
 * hand and waiting for the note to reach the backend. setUp logs an account in before each test,
 * and photos writes small real JPEG files the screens can load. The checks cover stored content,
 * topics, uploaded image names, the cover choice, the picture limit, and keeping the note through
 * recreation, including while the camera is open.
 */
package com.zaltarex.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zaltarex.sport.R;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.Backend;
import backend.NoteEndpoints;

import com.google.gson.JsonObject;

/** Writing a note: pictures from an album, a topic, posting in the background (upload, then addNote). */
@RunWith(RobolectricTestRunner.class)
public class PostNoteTest {
    /**
     * Gives each test its own backend, read in setUp.
     */
    @Rule
    public BackendRule server = new BackendRule();
    private Backend b;
    private Account me;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b = server.backend();
        me = AccountSupport.logIn(b, "Ben", "", 0, 0, 0);
    }

    @Test
    public void aNoteWithTwoPhotosAndATopicIsStoredWithItsImages() throws IOException {
        // Registered before the screen opens, so the first hot-topic page contains it.
        NoteEndpoints.addTopic(b, "#Running#", "Runs of the day");
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        // The album grid adds to Bimp.images. pause/resume runs onResume, which redraws the
        // compose grid from that list.
        pickFromAlbum(photos(2), 2);
        published.pause().resume();
        assertEquals(3, ((GridView) published.get().findViewById(R.id.gridview)).getAdapter().getCount()); // 2 + "add"

        EditText text = published.get().findViewById(R.id.editText);
        text.setText("Morning run ");
        // Cursor at the end, so addTopic inserts the topic after "Morning run ".
        text.setSelection(text.length());
        published.get().findViewById(R.id.topic).performClick();
        ListView topics = published.get().findViewById(R.id.topicList);
        BackendRule.await(() -> topics.getAdapter().getCount() == 2); // "Popular topics", #Running#
        assertEquals("#Running#", topics.getItemAtPosition(1));
        // Position 1 is the topic row, after the header.
        topics.performItemClick(null, 1, 1);
        assertEquals("Morning run #Running#", text.getText().toString());

        post(published);

        NoteEndpoints.Note note = NoteEndpoints.notes(b).notes.get(0);
        assertEquals(me.userId, note.author.userId);
        assertEquals("Morning run #Running#", note.content);
        assertEquals(List.of("#Running#"), note.topics);
        assertEquals(2, note.images.size());
        // Each image name the note refers to must already be among the backend's stored images, so
        // uploads finish before the note is added.
        for (JsonObject image : note.images) {
            assertTrue(b.images.containsKey(image.get("name").getAsString()));
        }
        // No picture was marked, so post made the first one the cover.
        assertEquals(note.images.get(0).get("name").getAsString(), note.cover);
    }

    @Test
    public void aNoteWithTextOnlyIsPosted() {
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        ((EditText) published.get().findViewById(R.id.editText)).setText("Rest day");

        post(published);

        NoteEndpoints.Note note = NoteEndpoints.notes(b).notes.get(0);
        assertEquals("Rest day", note.content);
        // A note with text and no pictures passes the emptiness check in post.
        assertTrue(note.images.isEmpty());
    }

    @Test
    public void atMostSixPhotos() throws IOException {
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        // Seven are ticked, and the seventh is refused with a toast.
        pickFromAlbum(photos(7), 7);
        assertEquals("At most 6 pictures", ShadowToast.getTextOfLatestToast());
        published.pause().resume();

        assertEquals(6, Bimp.images.size());
        // At the limit, the grid drops the "add" cell.
        assertEquals(6, ((GridView) published.get().findViewById(R.id.gridview)).getAdapter().getCount()); // no "add"
    }

    @Test
    public void theChosenCoverStaysWhenAnotherPhotoIsDeleted() throws IOException {
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        pickFromAlbum(photos(3), 3);
        published.pause().resume();
        ((GridView) published.get().findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        Intent open = parcelled(shadowOf(published.get()).getNextStartedActivity()); // as the platform delivers it
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        pager.findViewById(R.id.setToCover).performClick(); // the third photo
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
        pager.findViewById(R.id.deletePhoto).performClick(); // the first photo
        // Resuming redraws the grid from the list the pager changed.
        published.pause().resume();
        ((EditText) published.get().findViewById(R.id.editText)).setText("Two photos");

        post(published);

        NoteEndpoints.Note note = NoteEndpoints.notes(b).notes.get(0);
        assertEquals(2, note.images.size());
        // Deleting the first photo moves the chosen cover from index 2 to index 1. The note keeps
        // it instead of marking the new first photo.
        assertEquals(note.images.get(1).get("name").getAsString(), note.cover);
    }

    @Test
    public void thePhotosAndTopicStayWhenTheScreenRotates() throws IOException {
        NoteEndpoints.addTopic(b, "#Running#", "Runs of the day");
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        pickFromAlbum(photos(2), 2);
        published.pause().resume();
        published.get().findViewById(R.id.topic).performClick();
        ListView topics = published.get().findViewById(R.id.topicList);
        BackendRule.await(() -> topics.getAdapter().getCount() == 2);
        topics.performItemClick(null, 1, 1);

        // Recreation saves and restores through the bundle. The EditText keeps its text, and the
        // pictures and topics come back from onSaveInstanceState.
        published.recreate();
        post(published);

        NoteEndpoints.Note note = NoteEndpoints.notes(b).notes.get(0);
        assertEquals(2, note.images.size());
        // The text was empty, and the topic was inserted at position 0, so the content is just the
        // topic.
        assertEquals("#Running#", note.content);
        assertEquals(List.of("#Running#"), note.topics);
    }

    @Test
    public void aPhotoTakenWhileTheScreenRotatesIsAdded() throws IOException {
        ActivityController<PublishedActivity> published = Robolectric.buildActivity(PublishedActivity.class).setup();
        ((GridView) published.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0); // "add"
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the dialog's take-photo button by its text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(buttons, app.getString(R.string.dl_msg_take_photo), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // The capture intent carries EXTRA_OUTPUT; its path is read after recreation.
        ShadowActivity.IntentForResult camera = shadowOf(published.get()).getNextStartedActivityForResult();

        // Recreated while the camera is open. cameraFile must come back from the bundle for the
        // result to be accepted.
        published.recreate();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(photos(1).get(0).data).renameTo(new File(output.getPath()))); // the camera app saves it
        // The result intent is null, because the activity reads the photo from the file, not from
        // the intent.
        shadowOf(published.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        assertEquals(1, Bimp.images.size());
        // The added picture is the very file the camera was told to write.
        assertEquals(output.getPath(), Bimp.images.get(0).data);
    }

    private List<Image> photos(int count) throws IOException {
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(app.getFilesDir(), "photo" + i + ".jpg");
            // Each bitmap is one pixel wider than the last, so the files differ from each other.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Image image = new Image(); // as AlbumHelper reads it from the media store
            image.id = i + 1;
            image.data = file.getAbsolutePath();
            image.name = file.getName();
            image.mimeType = "image/jpeg";
            image.bucketName = "Camera";
            images.add(image);
        }
        return images;
    }

    /** The album's picture grid, as PhotoAlbumActivity opens it: tick the first n, then "done". */
    private void pickFromAlbum(List<Image> bucket, int n) {
        // Hands the bucket to the grid under the extra PhotoAlbumActivity uses.
        Intent intent = new Intent(app, ImageGridActivity.class)
                .putParcelableArrayListExtra(PhotoAlbumActivity.EXTRA_IMAGE_LIST, new ArrayList<>(bucket));
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        for (int i = 0; i < n; i++) {
            // Ticks cells 0 to n-1 in order.
            cells.performItemClick(null, i, i);
        }
        // "Done" adds the ticked pictures to Bimp.images.
        grid.findViewById(R.id.top_bar_right).performClick();
    }

    /**
     * A round trip through a Parcel, so the receiving activity gets new Image objects, as with a
     * real start, rather than the caller's instances.
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** "Post", then the background service it starts runs and the note reaches the backend. */
    private void post(ActivityController<PublishedActivity> published) {
        published.get().findViewById(R.id.top_bar_right).performClick();
        // isFinishing turns true once onPostExecute has started the service.
        BackendRule.await(() -> published.get().isFinishing());
        Intent release;
        // Skips earlier service starts, such as the cache-delete request from onCreate; only the
        // post's intent carries "invitation".
        do {
            release = shadowOf(app).getNextStartedService();
        } while (!release.hasExtra("invitation"));
        // The IntentService's handleIntent is run synchronously, so the upload and the addNote
        // call happen in the test.
        Robolectric.buildIntentService(ReleaseService.class, release).create().handleIntent();
        // The note appears once the service's backend calls have been answered.
        BackendRule.await(() -> NoteEndpoints.notes(b).notes.size() == 1);
    }
}
