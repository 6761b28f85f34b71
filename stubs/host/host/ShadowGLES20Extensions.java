// Host stand-in: the device's GL driver names its extensions. Robolectric's GLES20 answers
// glGetString with null; a phone's camera-capable GPU lists OES_EGL_image_external.
package host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Extensions extends ShadowGLES20 {
	@Implementation
	protected static String glGetString(int name) {
		// Other names give null, unlike a real driver.
		return name == GLES20.GL_EXTENSIONS ? "GL_OES_EGL_image_external GL_OES_EGL_image_external_essl3" : null;
	}
}
