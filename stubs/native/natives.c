/*
 * Stand-in for the engine's native library "natives" that com.weldalix.ro.natives binds: a small
 * working replacement, not the engine's own code.
 * - decodedes: the archive's DES, one unkeyed round (IP, f = P(S(E(R))), L ^= f, no swap, FP),
 *   with the archive's block pattern per mode (see o.GrfEntry's cycle).
 * - decodebmp: an uncompressed 8-bit paletted, 24- or 32-bit BMP to RGBA rows as stored.
 * - procpacketrecv / procpacketsend: the engine's packet processing is not rebuilt; recv leaves
 *   the bytes as they are and send returns the length.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const uint8_t P[32] = {16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
                              2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25};
static const uint8_t S[8][64] = {
    {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
     4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
    {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
     0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
    {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
     13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
    {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
     10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
    {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
     4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
    {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
     9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
    {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
     1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
    {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
     7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}};
static uint8_t IP[64], FP[64], E[48];

/* Bit i of the result (from the top) is bit tab[i] (1-based, from the top) of the inbits-bit in. */
static uint64_t permute(uint64_t in, int inbits, const uint8_t *tab, int n)
{
    uint64_t out = 0;
    for (int i = 0; i < n; i++) out = out << 1 | ((in >> (inbits - tab[i])) & 1);
    return out;
}

static void tables(void)
{
    for (int r = 0; r < 8; r++)
        for (int c = 0; c < 8; c++) {
            IP[8 * r + c] = (r < 4 ? 58 + 2 * r : 49 + 2 * r) - 8 * c;
            FP[IP[8 * r + c] - 1] = 8 * r + c + 1;
        }
    for (int k = 0; k < 8; k++)
        for (int j = 0; j < 6; j++) E[6 * k + j] = (4 * k + j + 31) % 32 + 1;
}

static void desBlock(uint8_t *b)
{
    uint64_t v = 0;
    for (int i = 0; i < 8; i++) v = v << 8 | b[i];
    v = permute(v, 64, IP, 64);
    uint32_t l = v >> 32, r = (uint32_t)v, s = 0;
    uint64_t e = permute(r, 32, E, 48);
    for (int k = 0; k < 8; k++) {
        int six = (e >> (42 - 6 * k)) & 63;
        s = s << 4 | S[k][(((six >> 4) & 2) | (six & 1)) * 16 + ((six >> 1) & 15)];
    }
    l ^= (uint32_t)permute(s, 32, P, 32);
    v = permute((uint64_t)l << 32 | r, 64, FP, 64);
    for (int i = 7; i >= 0; i--, v >>= 8) b[i] = (uint8_t)v;
}

static uint8_t sub(uint8_t c)
{
    static const uint8_t pairs[] = {0x00, 0x2B, 0x6C, 0x80, 0x01, 0x68, 0x48, 0x77,
                                    0x60, 0xFF, 0xB9, 0xC0, 0xFE, 0xEB};
    for (int i = 0; i < 14; i++)
        if (pairs[i] == c) return pairs[i ^ 1];
    return c;
}

static void unshuffle(uint8_t *b)
{
    uint8_t in[8];
    memcpy(in, b, 8);
    b[0] = in[3]; b[1] = in[4]; b[2] = in[6]; b[3] = in[0];
    b[4] = in[1]; b[5] = in[2]; b[6] = in[5]; b[7] = sub(in[7]);
}

JNIEXPORT void JNICALL Java_com_weldalix_ro_natives_decodedes(JNIEnv *env, jclass cls, jbyteArray data,
                                                              jint offset, jint blocks, jint mode)
{
    if (!E[0]) tables();
    jsize len = (*env)->GetArrayLength(env, data);
    if (offset < 0 || offset > len) return;
    if (blocks > (len - offset) / 8) blocks = (len - offset) / 8;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    uint8_t *p = (uint8_t *)d + offset;
    int cycle = mode < 3 ? 1 : mode < 5 ? mode + 1 : mode < 7 ? mode + 9 : mode + 15, cnt = 0;
    for (int i = 0; i < blocks; i++) {
        if (i < 20 || (mode > 0 && i % cycle == 0)) {
            desBlock(p + 8 * i);
        } else if (mode > 0) {
            if (cnt == 7) {
                unshuffle(p + 8 * i);
                cnt = 0;
            } else {
                cnt++;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, d, 0);
}

static uint32_t get32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

JNIEXPORT jint JNICALL Java_com_weldalix_ro_natives_decodebmp(JNIEnv *env, jclass cls, jbyteArray data,
                                                              jintArray width, jintArray height)
{
    jsize len = (*env)->GetArrayLength(env, data);
    if (len < 54) return -1;
    uint8_t *d = (uint8_t *)(*env)->GetByteArrayElements(env, data, NULL);
    uint32_t bits = d[0] == 'B' && d[1] == 'M' && get32(d + 30) == 0 ? d[28] | d[29] << 8 : 0;
    int32_t w = (int32_t)get32(d + 18), h = (int32_t)get32(d + 22);
    if (h < 0) h = -h;
    int64_t stride = ((int64_t)w * bits + 31) / 32 * 4, start = get32(d + 10);
    const uint8_t *pal = d + 14 + get32(d + 14);
    int64_t out = (int64_t)w * h * 4;
    if ((bits != 8 && bits != 24 && bits != 32) || w <= 0 || out > INT32_MAX || start + stride * h > len
        || (bits == 8 && pal + 1024 > d + start)) {
        (*env)->ReleaseByteArrayElements(env, data, (jbyte *)d, JNI_ABORT);
        return -1;
    }
    (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
    (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
    if (out <= len) {
        uint8_t *rgba = malloc(out), *o = rgba;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++, o += 4) {
                const uint8_t *s = d + start + y * stride + (bits == 8 ? 0 : x * (bits / 8));
                if (bits == 8) s = pal + 4 * s[x];
                o[0] = s[2];
                o[1] = s[1];
                o[2] = s[0];
                o[3] = 255;
            }
        memcpy(d, rgba, out);
        free(rgba);
    }
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *)d, 0);
    return (jint)out;
}

JNIEXPORT void JNICALL Java_com_weldalix_ro_natives_procpacketrecv(JNIEnv *env, jclass cls, jbyteArray data,
        jint length, jbyteArray key1, jbyteArray key2, jint jobClass)
{
}

JNIEXPORT jint JNICALL Java_com_weldalix_ro_natives_procpacketsend(JNIEnv *env, jclass cls, jbyteArray data,
        jint length, jbyteArray key1, jbyteArray key2, jint jobClass)
{
    return length;
}
