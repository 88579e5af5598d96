/* Stand-in for the renderer's frame grabber libFVideoHelper: the game brings the real one. Each call
   fills the frame with one plain colour that steps from call to call. */
#include <jni.h>

static jbyte colour = 0;

JNIEXPORT void JNICALL Java_com_almedex_videoshare_VideoExtern_FVideoHelperGetData(JNIEnv *env, jclass cls, jbyteArray buffer)
{
    if (buffer == NULL) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    colour += 16;
    for (jsize i = 0; i < length; i++) {
        bytes[i] = colour;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
}
