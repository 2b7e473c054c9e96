/*
 * Drives the app under Robolectric through MainActivity and the embedded list, reaching each row
 * by index through HostListActivity.list, where index i is child unit i + 1. Network tests run an
 * E5Host on a free loopback port, and picture tests fake a gallery provider and the crop screen.
 * Results are fed back to MainActivity by hand, as the system would do. Fake time on the main
 * looper decides when delayed work, such as the dialog time-out, runs.
 */
package cn.meltazo.e5_wifi;

import android.content.Intent;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import cn.meltazo.e5_wifi.pic.CropImageActivity;
import cn.meltazo.e5_wifi.sqlite.PhotoTools;
import cn.meltazo.e5_wifi.util.CG;
import stubs.E5Host;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static cn.meltazo.e5_wifi.util.MeltazoDialog.showUploading;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Order matters: assertArrayEquals checks that the permissions were asked for in exactly this
     * order.
     */
    private static final String[] ASKED = {CAMERA, READ_EXTERNAL_STORAGE};
    /**
     * Set by start(); answer, crop and the string lookups need it, so every test calls start
     * first.
     */
    private MainActivity main;

    /**
     * Each call builds a new MainActivity, so a second call acts as a restart whose rows show only
     * what was stored.
     */
    private HostListActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what onCreate posted without moving the fake clock forward.
        idle(0);
        return (HostListActivity) main.getLocalActivityManager().getActivity("list");
    }

    private static void idle(long ms) {
        // Moves the fake clock by ms and runs every delayed post that falls due by then, such as
        // the dialog's time-out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static HostListActivity.ViewHolder row(int i) {
        return HostListActivity.list.get(i);
    }

    private static EditText name(int i) {
        return row(i).itemChildLinearVisible.findViewById(R.id.itemEditName);
    }

    @Test
    public void opensFifteenNumberedRows() {
        start();
        assertEquals(15, HostListActivity.list.size());
        // Hints count from 1 while list indices start at 0.
        assertEquals("Child unit 1", name(0).getHint().toString());
        assertEquals("Child unit 15", name(14).getHint().toString());
    }

    @Test
    public void menuOpensDrawer() {
        start().findViewById(R.id.hostlistImageMenu).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give the drawer one second of fake time, with a frame drawn at
        // each step.
        for (int i = 0; i < 20; i++) { // the frames that slide the drawer in
            idle(50);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void typedNameIsStoredAndShownAfterRestart() {
        start();
        name(2).setText("Kitchen");
        // Nothing but setText runs, so the name must be stored as it is typed.
        assertEquals("Kitchen", PhotoTools.getAllPic().get(2).getName());
        start();
        assertEquals("Kitchen", name(2).getText().toString());
    }

    @Test
    public void headTapSwapsSwitchAndPhotoButtons() {
        start();
        row(4).image.performClick();
        assertEquals(View.VISIBLE, row(4).itemLinearPhoto.getVisibility());
        assertEquals(View.GONE, row(4).slip.getVisibility());
        row(4).image.performClick();
        assertEquals(View.GONE, row(4).itemLinearPhoto.getVisibility());
        assertEquals(View.VISIBLE, row(4).slip.getVisibility());
    }

    @Test
    public void switchReachesHostAndItsReplyClosesDialog() throws Exception {
        // Port 0 lets the system pick a free port; the server thread loops until server is closed.
        E5Host host = new E5Host(0);
        new Thread(host).start();
        // Net reads CG.port at send time, so this must be set before any switch is tapped.
        CG.port = host.server.getLocalPort();
        start();
        // Rows 0, 11, 11: child 1 goes on, and child 12 goes on and then off, which the checks on
        // on[1] and on[12] confirm.
        for (int i : new int[]{0, 11, 11}) {
            row(i).slip.performClick();
            assertTrue(showUploading.isShowing());
            // Real sleeps give the socket thread time, and each idle runs the posted reply; the
            // loop stops after at most 100 rounds, about two seconds.
            for (int n = 0; n < 100 && showUploading.isShowing(); n++) {
                Thread.sleep(20);
                idle(10);
            }
            assertFalse(showUploading.isShowing());
        }
        // Closing ends E5Host's accept loop before on[] is read.
        host.server.close();
        assertTrue(host.on[1]);
        assertFalse(host.on[12]);
        // No toast shows that callback2 never ran, so every dialog was closed by a reply and not
        // by the time-out.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutReplyDialogClosesOnTimeAndUserIsTold() throws Exception {
        // The port is free again once closed, so nothing listens there when Net connects, and no
        // reply comes.
        try (ServerSocket closed = new ServerSocket(0)) {
            CG.port = closed.getLocalPort();
        }
        start();
        row(0).slip.performClick();
        // After half of outTime the deadline is not yet due; the next idle passes it.
        idle(CG.outTime / 2);
        assertTrue(showUploading.isShowing());
        idle(CG.outTime);
        assertFalse(showUploading.isShowing());
        assertEquals(main.getString(R.string.no_reply), ShadowToast.getTextOfLatestToast());
    }

    /** A 30x10 picture of red, green and blue thirds: its centred square is green. */
    private static File picture(String name) throws IOException {
        // Cropping 30x10 keeps columns 10 to 19, exactly the green band, and PNG keeps the colours
        // exact for sameAs later.
        Bitmap bitmap = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                bitmap.setPixel(x, y, Color.RED);
                bitmap.setPixel(x + 20, y, Color.BLUE);
            }
        }
        File file = new File(CG.context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertGreenSquareIn(int i) {
        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // sameAs compares size, config and every pixel, so the shown image must be exactly the
        // 10x10 crop, unscaled.
        assertTrue(green.sameAs(((BitmapDrawable) row(i).image.getDrawable()).getBitmap()));
    }

    /** Answers the request last started on MainActivity, as the other app would. */
    private Intent answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the request from the queue, so each request is
        // answered once; receiveResult passes the request's code on to onActivityResult.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, resultCode, data);
        return request;
    }

    private int crop(int button) {
        // Takes the request the list started after the picture arrived, runs CropImageActivity on
        // that intent, then hands its result back to MainActivity.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        crop.findViewById(button).performClick();
        shadowOf(main).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultCode();
    }

    /** A gallery whose content URIs resolve through MediaStore's DATA column. */
    public static class Gallery extends FileProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Only the DATA column, holding the file's path, is offered.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            File file = new File(CG.context.getCacheDir(), uri.getLastPathSegment());
            // A missing file gives an empty cursor, the case that
            // unresolvedContentUriShowsNotFound checks.
            if (file.exists()) cursor.addRow(new Object[]{file});
            return cursor;
        }
    }

    @Test
    public void galleryPictureIsCroppedIntoRowAndKept() throws Exception {
        ShadowContentResolver.registerProviderInternal("gallery", new Gallery());
        start();
        picture("a.png");
        // One content URI goes through Gallery and one is a file URI, so both ways of finding a
        // picture are tested.
        Uri[] uris = {Uri.parse("content://gallery/a.png"), Uri.fromFile(picture("b.png"))};
        for (int i = 0; i < 2; i++) {
            row(i).image.performClick();
            row(i).itemImagePhoto.performClick();
            assertEquals(Intent.ACTION_PICK, answer(RESULT_OK, new Intent().setData(uris[i])).getAction());
            assertEquals(RESULT_OK, crop(R.id.cropOk));
            assertGreenSquareIn(i);
            assertEquals(View.VISIBLE, row(i).slip.getVisibility());
        }
        start();
        assertGreenSquareIn(0);
        assertGreenSquareIn(1);
    }

    @Test
    public void unresolvedContentUriShowsNotFound() {
        ShadowContentResolver.registerProviderInternal("gallery", new Gallery());
        start();
        // One URI has no provider for "nothing" and one has a provider without that file; both
        // must end in the toast.
        for (String uri : new String[]{"content://nothing/1", "content://gallery/none.png"}) {
            row(0).itemImagePhoto.performClick();
            answer(RESULT_OK, new Intent().setData(Uri.parse(uri)));
            assertEquals(main.getString(R.string.weizhaodaotupian), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivityForResult());
            // Clears the toast so the second URI is judged on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void cropCancelLeavesRow() throws Exception {
        start();
        row(0).itemImagePhoto.performClick();
        answer(RESULT_OK, new Intent().setData(Uri.fromFile(picture("c.png"))));
        assertEquals(RESULT_CANCELED, crop(R.id.cropCancel));
        assertNull(PhotoTools.getAllPic().get(0).getPhoto());
    }

    private HostListActivity askCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HostListActivity list = start();
        row(3).image.performClick();
        row(3).itemImageShot.performClick();
        // Drops any queued start, so later checks see only what follows the permission answer.
        shadowOf(main).getNextStartedActivityForResult();
        assertArrayEquals(ASKED, shadowOf(list).getLastRequestedPermission().requestedPermissions);
        return list;
    }

    @Test
    public void cameraPictureIsCroppedIntoRowOnceGranted() throws Exception {
        HostListActivity list = askCamera();
        shadowOf(main.getApplication()).grantPermissions(ASKED);
        // Request code 3, with both results 0, PackageManager.PERMISSION_GRANTED.
        list.onRequestPermissionsResult(3, ASKED, new int[]{0, 0});
        // Peek leaves the capture request queued for answer() to take.
        Intent capture = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString().startsWith("content://com.meltazo.ox.fileprovider/screenshots/"));
        // Writes the picture where the camera app would, through the output URI given in the
        // request.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(picture("d.png").toPath()));
        }
        // Data is null because the picture is already at the output URI.
        answer(RESULT_OK, null);
        crop(R.id.cropOk);
        start();
        assertGreenSquareIn(3);
    }

    @Test
    public void cameraStartsAtOnceBelowAndroid6() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // SDK_INT is set back to 35 right after the tap, so only the click runs as Android 5.1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        row(3).itemImageShot.performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraRefusedShowsPermissionCamera1() {
        askCamera().onRequestPermissionsResult(3, ASKED, new int[]{-1, -1});
        assertEquals(main.getString(R.string.permission_camera1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
