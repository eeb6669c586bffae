// Stand-in for the Flutter host's Dart executor, which no registry serves here: the messenger
// between the Android side's channels and the Dart side that its caller plays. It prints each call.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor {
    /** What the Dart side gets for a not-implemented reply. */
    public static final Object NOT_IMPLEMENTED = "not implemented";

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** The calls that the Android side sent to the Dart side, by channel. */
    public final Map<String, List<MethodCall>> received = new HashMap<>();

    /** Returns the binary messenger, which is this executor. */
    public DartExecutor getBinaryMessenger() {
        return this;
    }

    public void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call) {
        System.out.println("Dart side got " + call.method + " " + call.arguments + " on " + channel);
        received.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
    }

    /** Calls method on channel as the Dart side does and returns the reply. */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        System.out.println("Dart side called " + method + " on " + channel + ": " + reply[0]);
        return reply[0];
    }
}
