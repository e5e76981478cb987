/*
 * libMobiNativeUtil: the image helpers behind com.cylazo.MobiReader.Util.MobiNativeUtil.
 */
#include <jni.h>
#include <stdlib.h>

#define EDGE_LEFT   0x01
#define EDGE_TOP    0x02
#define EDGE_RIGHT  0x04
#define EDGE_BOTTOM 0x08

static int clamp255(int v)
{
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* Little-endian RGB565 pixels to one gray byte each (ITU-R 601 weights). */
JNIEXPORT void JNICALL Java_com_cylazo_MobiReader_Util_MobiNativeUtil_mobiRGB565toGRAY(JNIEnv *env, jclass cls,
        jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen)
{
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    int n = srcLen / 2 < dstLen ? srcLen / 2 : dstLen;
    for (int i = 0; i < n; i++) {
        int p = (unsigned char)in[2 * i] | ((unsigned char)in[2 * i + 1] << 8);
        int r = (p >> 11) & 0x1f, g = (p >> 5) & 0x3f, b = p & 0x1f;
        r = (r << 3) | (r >> 2);
        g = (g << 2) | (g >> 4);
        b = (b << 3) | (b >> 2);
        out[i] = (jbyte)((r * 77 + g * 150 + b * 29) >> 8);
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

/* Stretches the gray levels to 0..255 in place; returns the old range (max - min). */
JNIEXPORT jint JNICALL Java_com_cylazo_MobiReader_Util_MobiNativeUtil_mobiContrastStrech(JNIEnv *env, jclass cls,
        jbyteArray src, jint width, jint height)
{
    jbyte *img = (*env)->GetByteArrayElements(env, src, NULL);
    int n = width * height, lo = 255, hi = 0;
    for (int i = 0; i < n; i++) {
        int v = (unsigned char)img[i];
        if (v < lo) lo = v;
        if (v > hi) hi = v;
    }
    if (hi > lo) {
        for (int i = 0; i < n; i++) {
            img[i] = (jbyte)(((unsigned char)img[i] - lo) * 255 / (hi - lo));
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, img, 0);
    return hi - lo;
}

/*
 * The rows top..bottom-1 of an NV21 frame's Y plane, width pixels each, read with the given row
 * stride, into dst (width * (bottom - top) bytes). height is the frame's height.
 */
JNIEXPORT void JNICALL Java_com_cylazo_MobiReader_Util_MobiNativeUtil_mobiYUV422SPtoGRAY(JNIEnv *env, jclass cls,
        jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen, jint stride, jint width, jint height,
        jint top, jint bottom)
{
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    for (int y = top, o = 0; y < bottom && y < height; y++) {
        for (int x = 0; x < width && o < dstLen && y * stride + x < srcLen; x++) {
            out[o++] = in[y * stride + x];
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

/*
 * The same rows as mobiYUV422SPtoGRAY in colour: each pixel from its Y and the V,U pair of its
 * 2x2 block (after the Y plane), as little-endian RGB565 (2 * width * (bottom - top) bytes).
 */
JNIEXPORT void JNICALL Java_com_cylazo_MobiReader_Util_MobiNativeUtil_mobiYUV422SPtoRGB565(JNIEnv *env, jclass cls,
        jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen, jint stride, jint width, jint height,
        jint top, jint bottom)
{
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    unsigned char *yuv = (unsigned char *)in;
    for (int y = top, o = 0; y < bottom && y < height; y++) {
        for (int x = 0; x < width && o + 1 < dstLen; x++) {
            int vu = stride * height + (y / 2) * stride + (x & ~1);
            if (vu + 1 >= srcLen) break;
            int Y = yuv[y * stride + x], V = yuv[vu] - 128, U = yuv[vu + 1] - 128;
            int r = clamp255(Y + (1436 * V >> 10));
            int g = clamp255(Y - ((352 * U + 731 * V) >> 10));
            int b = clamp255(Y + (1815 * U >> 10));
            int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
            out[o++] = (jbyte)(p & 0xff);
            out[o++] = (jbyte)(p >> 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

/*
 * Looks for one side of the guide frame: n positions along the side, at each the strongest
 * gray-level step across the side within +-frame pixels of the guide line at `line`. The side is
 * found when three quarters of the positions step by more than threshold, and the steps lie on a
 * line whose far half is shifted from its near half by -angleLeft..angleRight pixels.
 */
static int findSide(const unsigned char *img, int width, int height, int vertical, int line, int from, int to,
        int frame, int threshold, int angleLeft, int angleRight)
{
    int n = 0, strong = 0, sumNear = 0, countNear = 0, sumFar = 0, countFar = 0;
    for (int s = from; s < to; s++, n++) {
        int best = 0, bestAt = 0;
        for (int d = line - frame; d <= line + frame; d++) {
            int x = vertical ? d : s, y = vertical ? s : d;
            int limit = vertical ? width : height;
            if (d < 1 || d >= limit - 1) continue;
            int step = vertical ? img[y * width + x + 1] - img[y * width + x - 1]
                                : img[(y + 1) * width + x] - img[(y - 1) * width + x];
            if (abs(step) > best) {
                best = abs(step);
                bestAt = d;
            }
        }
        if (best > threshold) {
            strong++;
            if (s < (from + to) / 2) {
                sumNear += bestAt;
                countNear++;
            } else {
                sumFar += bestAt;
                countFar++;
            }
        }
    }
    if (n == 0 || strong * 4 < n * 3 || countNear == 0 || countFar == 0) return 0;
    int shift = sumFar / countFar - sumNear / countNear;
    return shift >= -angleLeft && shift <= angleRight;
}

/*
 * src is a gray frame of width x height. The guide frame stands edgeA pixels in from the left and
 * right of the frame and edgeB pixels in from its top and bottom. mode holds the EDGE_ flags of the
 * sides to check (0: all four). Each side is searched within +-frame pixels of its guide line,
 * leaving out frameOffset pixels at both of its ends, for a step above EdgeThreshold, slanting by
 * at most AngleLeft pixels one way or AngleRight the other (see findSide). Returns the EDGE_ flags
 * of the sides found.
 */
JNIEXPORT jbyte JNICALL Java_com_cylazo_MobiReader_Util_MobiNativeUtil_mobiEdgeDetection(JNIEnv *env, jclass cls,
        jbyteArray src, jint width, jint height, jint edgeA, jint edgeB, jint frame, jint mode, jint frameOffset,
        jint EdgeThreshold, jint AngleLeft, jint AngleRight)
{
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    const unsigned char *img = (const unsigned char *)in;
    int sides = mode ? mode : (EDGE_LEFT | EDGE_TOP | EDGE_RIGHT | EDGE_BOTTOM), found = 0;
    int x0 = edgeA, x1 = width - 1 - edgeA, y0 = edgeB, y1 = height - 1 - edgeB;
    if ((sides & EDGE_LEFT) && findSide(img, width, height, 1, x0, y0 + frameOffset, y1 - frameOffset,
            frame, EdgeThreshold, AngleLeft, AngleRight)) found |= EDGE_LEFT;
    if ((sides & EDGE_RIGHT) && findSide(img, width, height, 1, x1, y0 + frameOffset, y1 - frameOffset,
            frame, EdgeThreshold, AngleLeft, AngleRight)) found |= EDGE_RIGHT;
    if ((sides & EDGE_TOP) && findSide(img, width, height, 0, y0, x0 + frameOffset, x1 - frameOffset,
            frame, EdgeThreshold, AngleLeft, AngleRight)) found |= EDGE_TOP;
    if ((sides & EDGE_BOTTOM) && findSide(img, width, height, 0, y1, x0 + frameOffset, x1 - frameOffset,
            frame, EdgeThreshold, AngleLeft, AngleRight)) found |= EDGE_BOTTOM;
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    return (jbyte)found;
}
