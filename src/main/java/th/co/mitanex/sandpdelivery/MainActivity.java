/*
 * Lets the Dart side check and request image permissions, read the SDK level and open an image
 * picker over one method channel. configureFlutterEngine registers handleMethodCall on that
 * channel. openGallery starts the picker, and onActivityResult copies the chosen image into the
 * cache directory. It then sends the file path back to Dart as "onImagePicked" over a channel of
 * the same name.
 */
package th.co.mitanex.sandpdelivery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class MainActivity extends FlutterActivity {
    /**
     * The same name is used both to register the handler and to send the picked-image callback, so
     * both reach the same Dart channel.
     */
    private final String channelName = "th.co.mitanex.sandpdelivery/permissionsImage";
    /**
     * Shared by the permission request and the picker launch. onActivityResult acts only on
     * results carrying it.
     */
    private final int requestCode = 123;

    /**
     * Replies to the Dart side by method name. Any other name is answered as not implemented.
     */
    private static final void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        // Replies null right away, before the user has answered the permission dialog, so the
        // outcome must be read later through checkPermission.
        if (Intrinsics.areEqual(call.method, "requestPermission")) {
            activity.requestImagePermission();
            result.success(null);
            return;
        } else if (Intrinsics.areEqual(call.method, "checkPermission")) {
            result.success(activity.hasImagePermission());
            return;
        } else if (Intrinsics.areEqual(call.method, "getSdkVersion")) {
            result.success(activity.getSdkVersion());
            return;
        } else if (Intrinsics.areEqual(call.method, "openGallery")) {
            activity.openGallery();
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    private final boolean hasImagePermission() {
        // From API 33 (TIRAMISU), image access uses READ_MEDIA_IMAGES. Older levels need both
        // storage write and camera, and either one missing yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        }
    }

    private final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private final void openGallery() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    private final void requestImagePermission() {
        // This mirrors the version split in hasImagePermission; below API 33 both storage write
        // and camera are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{"android.permission.READ_MEDIA_IMAGES"},
                    requestCode
            );
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                    requestCode
            );
        }
    }

    // Registers the method channel used by the Dart side.
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        MethodChannel methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
        // The lambda captures this activity so the static handler can call its instance methods.
        methodChannel.setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Cancelled picks and other request codes are ignored.
            if (requestCode == this.requestCode && resultCode == RESULT_OK && intent != null) {
                Uri uri = intent.getData();
                Intrinsics.checkNotNull(uri);
                InputStream inputStream = getContentResolver().openInputStream(uri);
                // A fixed file name, so each pick overwrites the previous copy.
                File imageFile = new File(getCacheDir(), "selected_image.jpg");

                if (inputStream != null) {
                    // Try-with-resources closes both streams even if the copy fails.
                    try (InputStream input = inputStream;
                         FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                        ByteStreamsKt.copyTo(input, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    }
                }

                Map<String, String> map = new HashMap<>();
                map.put("imagePath", imageFile.getAbsolutePath());
                FlutterEngine engine = getFlutterEngine();
                // getFlutterEngine can return null. Intrinsics.checkNotNull then throws a
                // NullPointerException, which the catch below rethrows.
                Intrinsics.checkNotNull(engine);
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), channelName)
                        .invokeMethod("onImagePicked", map);
            }
        } catch (Throwable thrown) {
            // Rethrows anything caught, checked IOExceptions included, without the method having
            // to declare them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
