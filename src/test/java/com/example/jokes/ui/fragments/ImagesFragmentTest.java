/*
 * Checks the image pages. It covers paging newest first, 20 at a time, and the toasts when loads
 * fail. It also covers the save flow, from a long press through the storage write permission to a
 * gallery insert and a viewer intent. Helpers read the fragment's private mImages list by
 * reflection to see which keys it holds. Other helpers press and save a row through its menu, and
 * answer the rationale dialog or the system request the way the framework would.
 */
package com.example.jokes.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.example.jokes.AppTestBase;
import com.example.jokes.R;
import com.example.jokes.models.Image;
import com.example.jokes.ui.adapters.ImagesAdapter;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagesFragmentTest extends AppTestBase {

    /**
     * The runtime permission every save needs.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Keys under which the permission request intent carries the names asked for, and under which
     * the reply carries the grants.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * The node keys of the images that the page holds, in the order shown.
     */
    @SuppressWarnings("unchecked")
    private List<String> keysShown(int page) throws Exception {
        // Reads the private field by name, so renaming mImages breaks this helper only when it
        // runs, not when it compiles.
        Field images = ImagesFragment.class.getDeclaredField("mImages");
        images.setAccessible(true);
        List<String> keys = new ArrayList<>();
        for (Image image : (List<Image>) images.get(fragment(page))) {
            keys.add(image.getNodeKey());
        }
        return keys;
    }

    private static List<String> keys(int from, int downTo) {
        List<String> keys = new ArrayList<>();
        // Descending, to match newest-first order: keys(41, 22) is k41, k40 … k22, twenty keys.
        for (int i = from; i >= downTo; i--) {
            keys.add(String.format("k%02d", i));
        }
        return keys;
    }

    private void longPressAndSave(RecyclerView list) {
        longPressAndSave(list, 0);
    }

    private void longPressAndSave(RecyclerView list, int position) {
        ((ImagesAdapter.ImageViewHolder) list.findViewHolderForAdapterPosition(position)).linearLayout.performLongClick();
        settle();
        activity.findViewById(R.id.menu_item_image_forward).performClick();
        settle();
    }

    private void answerRationale(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Answers the system's permission request as the framework does.
     */
    private void answerRequest(int grantResult) {
        // The permission request shows up as a started activity; its names are checked to be only
        // the write permission before the reply is sent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.getStringArrayExtra(NAMES)));
        // RESULT_OK with the names and the grant array is the shape the framework delivers to the
        // fragment's permission callback.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, new String[] {WRITE}).putExtra(RESULTS, new int[] {grantResult}));
        settle();
    }

    @Test
    public void showsNewestFirstTwentyAPageThenTheHeldBackOneAndStops() throws Exception {
        // 41 images: a first page of 20, a second of 20, and one left over for a third.
        writeDatabase(appNode("sad", "image_url", "file://img/%02d.png", 41));
        start();
        showPage(1);
        RecyclerView list = list(1, R.id.imagesRecyclerView);

        assertEquals(keys(41, 22), keysShown(1));
        // 21 rows for 20 images; the extra row is a footer while more may follow.
        assertEquals(21, list.getAdapter().getItemCount());

        scrollToEnd(list);
        // Second page: endAt k22 with one more returns k02..k22, and dropping k22 appends
        // k21..k02.
        assertEquals(keys(41, 2), keysShown(1));

        scrollToEnd(list);
        assertEquals(keys(41, 1), keysShown(1));
        // The third read keeps only k01, fewer than 20, so the footer goes and the count equals
        // the 41 images.
        assertEquals(41, list.getAdapter().getItemCount());
    }

    @Test
    public void aNodeOfTwentyOrFewerShowsThemAllWithNoFooter() throws Exception {
        // Exactly PAGE_SIZE images, the edge case where a full first page must still end with no
        // footer.
        writeDatabase(appNode("shayari", "image_url", "file://img/%02d.png", 20));
        start();
        showPage(1);
        // Shown again before the first read arrives, so read twice
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // Page 2 ends current, and only one read's twenty keys may be held, not forty.
        settle();

        assertEquals(keys(20, 1), keysShown(2));
        assertEquals(20, list(2, R.id.imagesRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void failedLoadsShowTheirToasts() throws Exception {
        writeDatabase(appNode("sad", "image_url", "file://img/%02d.png", 25));
        start();
        showPage(1);
        // A file that does not exist makes the next reads fail, while the first page already
        // loaded stays on screen.
        System.setProperty("firebase.database", folder.getRoot() + "/missing.json");

        // 25 images leave 5 older ones, so reaching the end asks for a page, and that request now
        // fails.
        scrollToEnd(list(1, R.id.imagesRecyclerView));
        assertEquals("Problem loading more images...", ShadowToast.getTextOfLatestToast());

        // Image pages load on becoming visible, so page 2's first read happens now and fails.
        showPage(2);
        assertEquals("Couldn't load images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingWithThePermissionPutsTheCachedImageInTheGalleryAndOpensIt() throws Exception {
        // k02 is the newest and so is shown at row 0.
        String newest = "file://stubs/images/sad-2.png";
        // An address with no extension
        File copy = folder.newFile("sad1");
        Files.copy(Paths.get("stubs/images/sad-1.png"), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String older = "file://" + copy.getPath();
        writeDatabase("{\"hindiStatus\": {\"sad\": {\"k01\": {\"image_url\": \"" + older + "\"},"
                + " \"k02\": {\"image_url\": \"" + newest + "\"}}}}");
        // Granted up front, so the save goes ahead without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        start();
        showPage(1);
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // Waits up to 250 rounds for the background downloads to put both files in the disk cache,
        // since saving reads from that cache.
        for (int i = 0; i < 250 && !(cache.get(newest).exists() && cache.get(older).exists()); i++) {
            Thread.sleep(20);
            settle();
        }

        longPressAndSave(list(1, R.id.imagesRecyclerView));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // The title is the address's String.hashCode followed by the address's extension.
        assertEquals(newest.hashCode() + ".png", row.getContentValues().getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("image/jpeg", row.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Dp saved to gallery.", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer opens on the URI of the new gallery row.
        assertTrue(view.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        longPressAndSave(list(1, R.id.imagesRecyclerView), 1);
        // With no extension in the address, the title is the bare hashCode.
        assertEquals(String.valueOf(older.hashCode()),
                resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.TITLE));
    }

    @Test
    public void withoutThePermissionSavingAsksAndAnswersEachOutcome() throws Exception {
        writeDatabase(appNode("sad", "image_url", "file://img/%02d.png", 3));
        start();
        showPage(1);
        RecyclerView list = list(1, R.id.imagesRecyclerView);
        PackageManager packageManager = activity.getPackageManager();

        // No rationale due: the system is asked at once; a denial then means "never ask again".
        longPressAndSave(list);
        answerRequest(PackageManager.PERMISSION_DENIED);
        // The toast sends the user to the app settings.
        assertEquals("Grant access for storage from apps setting", ShadowToast.getTextOfLatestToast());

        // From here on a rationale is due, so the dialog comes before any system request.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressAndSave(list);
        // Negative button: the system is never asked and the denial toast shows.
        answerRationale(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Permission denied to save image", ShadowToast.getTextOfLatestToast());

        // Reset so the next check sees a new toast and not the previous, identical one.
        ShadowToast.reset();
        longPressAndSave(list);
        answerRationale(DialogInterface.BUTTON_POSITIVE);
        // The rationale was accepted but the system denied, so the plain denial toast shows, not
        // the settings one.
        answerRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied to save image", ShadowToast.getTextOfLatestToast());

        longPressAndSave(list);
        answerRationale(DialogInterface.BUTTON_POSITIVE);
        // Granted on the shadow application before replying, matching the state the framework
        // would be in after the user allows.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        answerRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals("Dp saved to gallery.", ShadowToast.getTextOfLatestToast());
    }
}
