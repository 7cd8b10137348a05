// Stands in for the device's OpenGL ES 1.x renderer (the GL10 a GLSurfaceView hands out); Robolectric has no GPU.
package jp.co.welrenix.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * gl is a GL10 that hands out texture ids, reports no errors and counts what was drawn; every
 * other call is ignored.
 */
public class StandInGL implements InvocationHandler {
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    public int texturesCreated;
    public int texturesDeleted;
    public final Set<Integer> texturesBound = new LinkedHashSet<Integer>();
    public int clears;
    public int drawCalls;
    public int quads;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "glGenTextures":
            for (int i = 0; i < (Integer) args[0]; ++i) {
                ((int[]) args[1])[(Integer) args[2] + i] = ++texturesCreated;
            }
            break;
        case "glDeleteTextures":
            texturesDeleted += (Integer) args[0];
            break;
        case "glBindTexture":
            texturesBound.add((Integer) args[1]);
            break;
        case "glClear":
            clears++;
            break;
        case "glDrawElements":
            drawCalls++;
            quads += (Integer) args[1] / 6;
            break;
        case "toString":
            return "clears=" + clears + " drawCalls=" + drawCalls + " quads=" + quads + " textures="
                    + texturesCreated + " deleted=" + texturesDeleted + " bound=" + texturesBound;
        case "hashCode":
            return System.identityHashCode(proxy);
        case "equals":
            return proxy == args[0];
        }
        return method.getReturnType() == int.class ? 0 : null;
    }
}
