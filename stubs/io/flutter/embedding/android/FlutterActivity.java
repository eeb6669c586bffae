// Stand-in for the Flutter host's FlutterActivity, which no registry serves here; written from
// MainActivity's calls only. It is not Flutter's code and has no engine of its own.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    /** Configures the engine that onCreate created; subclasses register their channels here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Returns the engine that onCreate created. */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }
}
