/*
 * Launches MainActivity under Robolectric and plays the Dart side over one method channel: each
 * test calls a method by name, gets the handler's reply synchronously, then checks the
 * permissions, activity or message it produced.
 */
package th.co.mitanex.sandpdelivery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Plays the Dart side against MainActivity as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "th.co.mitanex.sandpdelivery/permissionsImage";
    private static final String MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String CAMERA = "android.permission.CAMERA";

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void launch() {
        // setup() runs onCreate, which creates the engine and calls configureFlutterEngine, so
        // handlers registered there exist before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private Object call(String method) {
        // Returns what the handler passed to success, NOT_IMPLEMENTED, or null if it sent neither.
        return dart.call(CHANNEL, method, null);
    }

    private void setSdk(int sdk) {
        // Overwrites SDK_INT by reflection, so the activity sees an older Android version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void repliesSdkVersion() {
        assertEquals(35, call("getSdkVersion"));
    }

    @Test
    public void checksMediaImagesPermissionFromSdk33() {
        // Nothing is granted at first, so the reply stays false until READ_MEDIA_IMAGES is
        // granted.
        assertEquals(false, call("checkPermission"));
        shadowOf(activity.getApplication()).grantPermissions(MEDIA_IMAGES);
        assertEquals(true, call("checkPermission"));
    }

    @Test
    public void checksStorageAndCameraBelowSdk33() {
        setSdk(32);
        // Below 33 storage and camera are both needed: media images plus storage still replies
        // false, and adding camera turns it true.
        shadowOf(activity.getApplication()).grantPermissions(MEDIA_IMAGES, STORAGE);
        assertEquals(false, call("checkPermission"));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(true, call("checkPermission"));
    }

    @Test
    public void requestsPermissionBySdk() {
        // The reply is null; the request itself is read from the shadow activity, with request
        // code 123.
        assertNull(call("requestPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {MEDIA_IMAGES}, request.requestedPermissions);
        assertEquals(123, request.requestCode);

        setSdk(32);
        call("requestPermission");
        // At 32 both go in one request, storage first.
        assertArrayEquals(new String[] {STORAGE, CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void opensGallery() {
        assertNull(call("openGallery"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(123, started.requestCode);
    }

    @Test
    public void copiesPickedImageAndTellsDartSideButNotOnCancel() throws Exception {
        byte[] image = {1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        call("openGallery");
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getCacheDir(), "selected_image.jpg");

        // Delivers a result for the gallery intent; a cancelled one, even with data, must neither
        // write the file nor message the Dart side.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, new Intent().setData(uri));
        assertFalse(file.exists());
        assertNull(dart.received.get(CHANNEL));

        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // An OK result copies the registered bytes into the cache file and sends one onImagePicked
        // call with its absolute path.
        MethodCall sent = dart.received.get(CHANNEL).get(0);
        assertEquals("onImagePicked", sent.method);
        assertEquals(Map.of("imagePath", file.getAbsolutePath()), sent.arguments);
    }

    @Test
    public void repliesNotImplementedToOtherMethods() {
        // An unknown name gets notImplemented, which call maps to NOT_IMPLEMENTED.
        assertEquals(DartExecutor.NOT_IMPLEMENTED, call("foo"));
    }
}
