// Stand-in for the GPU: a GL10 whose calls draw nothing, so that tests and the start runner can
// drive a screen's Renderer. glGenTextures hands out increasing names; glGetError answers 0 and
// glGetString null.
package javax.microedition.khronos.opengles;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

public final class NoDrawGL {
	private NoDrawGL() {
	}

	public static GL10 create() {
		final AtomicInteger nextName = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// The IntBuffer overload of glGenTextures gets no names here, unlike a real
					// GL, which fills the buffer.
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							names[(Integer) args[2] + i] = nextName.getAndIncrement();
					}
					Class<?> type = method.getReturnType();
					return type == int.class ? Integer.valueOf(0) : null;
				});
	}
}
