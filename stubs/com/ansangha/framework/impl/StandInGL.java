// Stand-in for the device's OpenGL ES 1.0 (javax.microedition.khronos.opengles.GL10), handed to
// GLGame's onSurfaceCreated, onSurfaceChanged and onDrawFrame where no GPU exists. Every call is
// accepted and does nothing; glGetError answers 0, and glGetString names this stand-in as an
// ES 1.0 context without extensions.
package com.ansangha.framework.impl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL {
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetString":
                            return string((Integer) args[0]);
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "toString":
                            return "StandInGL";
                        default:
                            // glGetError answers GL_NO_ERROR (0); every other call returns nothing.
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    private static String string(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "stand-in";
            case GL10.GL_RENDERER:
                return "StandInGL";
            case GL10.GL_VERSION:
                return "OpenGL ES-CM 1.0";
            default:
                return "";
        }
    }
}
