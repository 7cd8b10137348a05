// Stands in for the device's OpenGL ES 1.x renderer (the GL10 a GLSurfaceView hands out); Robolectric has no GPU.
package jp.co.welrenix.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * gl is a GL10 that hands out texture ids and reports no errors; every other call is ignored.
 */
public class StandInGL implements InvocationHandler {
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int texturesCreated;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "glGenTextures":
            for (int i = 0; i < (Integer) args[0]; ++i) {
                ((int[]) args[1])[(Integer) args[2] + i] = ++texturesCreated;
            }
            break;
        case "hashCode":
            return System.identityHashCode(proxy);
        case "equals":
            return proxy == args[0];
        }
        return method.getReturnType() == int.class ? 0 : null;
    }
}
