package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL10 (a renderer is not rebuilt): every call does nothing, except
 * glGenTextures, which hands out ids, and glDrawElements, which is counted per frame.
 */
public final class StubGL10 implements InvocationHandler {
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    private int nextTexture = 1;
    private int drawCalls;
    private int indices;
    /** What the last finished frame drew: glDrawElements calls and indices. */
    public volatile int lastDrawCalls;
    public volatile int lastIndices;

    /** Closes the current frame's counts. */
    public void endFrame() {
        lastDrawCalls = drawCalls;
        lastIndices = indices;
        drawCalls = 0;
        indices = 0;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("glGenTextures")) {
            int count = (Integer) args[0];
            if (args[1] instanceof int[]) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < count; i++) {
                    ids[(Integer) args[2] + i] = nextTexture++;
                }
            } else {
                IntBuffer ids = (IntBuffer) args[1];
                for (int i = 0; i < count; i++) {
                    ids.put(ids.position() + i, nextTexture++);
                }
            }
        } else if (name.equals("glDrawElements")) {
            drawCalls++;
            indices += (Integer) args[1];
        } else if (name.equals("toString")) {
            return "StubGL10";
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (name.equals("equals")) {
            return proxy == args[0];
        }
        Class<?> type = method.getReturnType();
        // glGetError thus always gives 0 (GL_NO_ERROR) and glGetString null, unlike a real
        // context.
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }
}
