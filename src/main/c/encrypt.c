/* BLEEncrypt.encrypt: the app's challenge-response, a keyed transform of 4 bytes into 4 bytes. */
#include <jni.h>

static const unsigned char KEY[4] = {0x47, 0x6F, 0x46, 0x69};

JNIEXPORT jbyteArray JNICALL Java_com_cn_galrorio_util_BLEEncrypt_encrypt(JNIEnv *env, jclass cls, jbyteArray data)
{
    jbyte in[4], out[4];
    unsigned char x, prev = 0xA5;
    int i;
    jbyteArray result;

    (*env)->GetByteArrayRegion(env, data, 0, 4, in);
    for (i = 0; i < 4; i++) {
        x = (unsigned char) in[i] ^ KEY[i] ^ prev;
        x = (unsigned char) ((x << 3) | (x >> 5));
        prev = (unsigned char) (x + KEY[3 - i]);
        out[i] = (jbyte) prev;
    }
    result = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, result, 0, 4, out);
    return result;
}
