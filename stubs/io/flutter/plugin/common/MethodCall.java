// Stand-in for the Flutter host's MethodCall, which no registry serves here.
package io.flutter.plugin.common;

public final class MethodCall {
    /** The method's name. */
    public final String a;
    /** The call's arguments. */
    public final Object b;

    public MethodCall(String method, Object arguments) {
        a = method;
        b = arguments;
    }
}
