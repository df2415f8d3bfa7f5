/* Stand-in for the app's native stitcher libnative-lib.so (its source is not in the project):
 * plain versions of the JNIStitch natives that let the Java side run. stitchJNI writes a small
 * lookup table and its ".info" file instead of analysing the template video; stitchInJNI writes
 * the first picture as the result instead of blending the four. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MID_COUNT 4

/* The ".info" file holds the minimum index followed by MID_COUNT mid positions, e.g.
 * "0 0.0 90.0 180.0 270.0". */
static int read_info(const char *path, int *min_index, float *mid)
{
    FILE *f = fopen(path, "r");
    int i;
    *min_index = 0;
    for (i = 0; i < MID_COUNT; i++) {
        mid[i] = 0.0f;
    }
    if (f == NULL) {
        return -1;
    }
    if (fscanf(f, "%d", min_index) == 1) {
        for (i = 0; i < MID_COUNT && fscanf(f, "%f", &mid[i]) == 1; i++) {
        }
    }
    fclose(f);
    return 0;
}

static int copy_file(const char *from, const char *to)
{
    char buf[8192];
    size_t n;
    FILE *in = fopen(from, "rb");
    FILE *out;
    if (in == NULL) {
        return -1;
    }
    out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        fwrite(buf, 1, n, out);
    }
    fclose(in);
    fclose(out);
    return 0;
}

/* Writes resultPath (big-endian floats: an identity map of a 2x2 grid as x,y pairs, the form
 * JNIStitch.getTableData reads) and resultPath + ".info". Returns resultPath, or null when the
 * video is missing or the files cannot be written. */
JNIEXPORT jstring JNICALL
Java_com_solrimex_stitch_JNIStitch_stitchJNI(JNIEnv *env, jobject thiz, jstring videoPath, jstring resultPath)
{
    const char *video = (*env)->GetStringUTFChars(env, videoPath, NULL);
    const char *result = (*env)->GetStringUTFChars(env, resultPath, NULL);
    jstring ret = NULL;
    FILE *v = fopen(video, "rb");
    if (v != NULL) {
        FILE *t = fopen(result, "wb");
        fclose(v);
        if (t != NULL) {
            int x, y, k;
            char *info_path = malloc(strlen(result) + 6);
            for (y = 0; y < 2; y++) {
                for (x = 0; x < 2; x++) {
                    float xy[2];
                    xy[0] = (float) x;
                    xy[1] = (float) y;
                    for (k = 0; k < 2; k++) {
                        unsigned int bits;
                        unsigned char be[4];
                        memcpy(&bits, &xy[k], 4);
                        be[0] = (unsigned char) (bits >> 24);
                        be[1] = (unsigned char) (bits >> 16);
                        be[2] = (unsigned char) (bits >> 8);
                        be[3] = (unsigned char) bits;
                        fwrite(be, 1, 4, t);
                    }
                }
            }
            fclose(t);
            sprintf(info_path, "%s.info", result);
            t = fopen(info_path, "w");
            free(info_path);
            if (t != NULL) {
                fprintf(t, "0 0.0 90.0 180.0 270.0\n");
                fclose(t);
                ret = (*env)->NewStringUTF(env, result);
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, videoPath, video);
    (*env)->ReleaseStringUTFChars(env, resultPath, result);
    return ret;
}

JNIEXPORT void JNICALL
Java_com_solrimex_stitch_JNIStitch_stitchInJNI(JNIEnv *env, jobject thiz, jint outWidth, jint outHeight,
        jstring tableInfoPath, jstring tablePath, jstring outPath,
        jstring pic1, jstring pic2, jstring pic3, jstring pic4)
{
    const char *out;
    const char *first;
    if (outPath == NULL || pic1 == NULL) {
        return;
    }
    out = (*env)->GetStringUTFChars(env, outPath, NULL);
    first = (*env)->GetStringUTFChars(env, pic1, NULL);
    copy_file(first, out);
    (*env)->ReleaseStringUTFChars(env, outPath, out);
    (*env)->ReleaseStringUTFChars(env, pic1, first);
}

JNIEXPORT void JNICALL
Java_com_solrimex_stitch_JNIStitch_initTable(JNIEnv *env, jobject thiz, jint outWidth, jint outHeight,
        jstring tableInfoPath, jstring tablePath)
{
}

JNIEXPORT jfloatArray JNICALL
Java_com_solrimex_stitch_JNIStitch_getMidPos(JNIEnv *env, jobject thiz, jstring tablePath)
{
    const char *path = (*env)->GetStringUTFChars(env, tablePath, NULL);
    int min_index;
    float mid[MID_COUNT];
    jfloatArray arr;
    read_info(path, &min_index, mid);
    (*env)->ReleaseStringUTFChars(env, tablePath, path);
    arr = (*env)->NewFloatArray(env, MID_COUNT);
    (*env)->SetFloatArrayRegion(env, arr, 0, MID_COUNT, mid);
    return arr;
}

JNIEXPORT jint JNICALL
Java_com_solrimex_stitch_JNIStitch_getMinIndex(JNIEnv *env, jobject thiz, jstring tableInfoPath)
{
    const char *path = (*env)->GetStringUTFChars(env, tableInfoPath, NULL);
    int min_index;
    float mid[MID_COUNT];
    read_info(path, &min_index, mid);
    (*env)->ReleaseStringUTFChars(env, tableInfoPath, path);
    return min_index;
}

JNIEXPORT void JNICALL
Java_com_solrimex_stitch_JNIStitch_runTest(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_com_solrimex_stitch_JNIStitch_releaseTable(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jobject JNICALL
Java_com_solrimex_stitch_JNIStitch_getStitchInfo(JNIEnv *env, jobject thiz, jstring tableInfoPath,
        jstring tablePath, jstring picPath)
{
    const char *path = (*env)->GetStringUTFChars(env, tableInfoPath, NULL);
    int min_index;
    float mid[MID_COUNT];
    jclass cls;
    jmethodID ctor;
    read_info(path, &min_index, mid);
    (*env)->ReleaseStringUTFChars(env, tableInfoPath, path);
    cls = (*env)->FindClass(env, "com/solrimex/stitch/StitchInfo");
    if (cls == NULL) {
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "(IFF)V");
    if (ctor == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, cls, ctor, (jint) min_index, (jfloat) mid[0], (jfloat) mid[1]);
}
