/*
 * Stand-in for the native archive library "grf" that com.weldalix.ro.grf binds: a small working
 * replacement, not the engine's own code. It opens a GRF v3 archive (making a new empty one when
 * no file is there) and adds or removes files, rewriting the table and header in the layout that
 * o.GrfV3.parse reads: a 46-byte header (magic, table offset at 30, file count at 38, version
 * 0x300 at 42), the files' zlib data, then 12 bytes (compressed and plain table size at 4 and 8)
 * and the zlib-compressed table of entries (name, 0, compressed, aligned and plain size, flags,
 * 64-bit offset from byte 46).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <zlib.h>

typedef struct { char *name; int nlen; uint32_t csz, asz, rsz; uint8_t flags; uint64_t off; } entry;

static FILE *f;
static entry *ents;
static int count, cap;
static uint32_t dataEnd; /* end of the files' data, counted from byte 46 */

static void put32(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static uint32_t get32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }

static void clear(void)
{
    for (int i = 0; i < count; i++) free(ents[i].name);
    free(ents);
    ents = NULL;
    count = cap = 0;
}

static int find(const char *name, int nlen)
{
    for (int i = 0; i < count; i++)
        if (ents[i].nlen == nlen && memcmp(ents[i].name, name, nlen) == 0) return i;
    return -1;
}

static entry *add(const char *name, int nlen)
{
    if (count == cap) {
        cap = cap ? cap * 2 : 16;
        ents = realloc(ents, cap * sizeof(entry));
    }
    entry *e = &ents[count++];
    memset(e, 0, sizeof *e);
    e->name = malloc(nlen);
    memcpy(e->name, name, nlen);
    e->nlen = nlen;
    return e;
}

/* Reads the header and table of the open file; -1 when it is not a GRF v3 archive. */
static int load(void)
{
    uint8_t h[46], t[12];
    if (fread(h, 1, 46, f) != 46 || memcmp(h, "Master of Magic", 15) || get32(h + 42) >> 8 != 3) return -1;
    dataEnd = get32(h + 30);
    if (fseek(f, 46L + dataEnd, SEEK_SET) || fread(t, 1, 12, f) != 12) return -1;
    uLong clen = get32(t + 4);
    uLongf rlen = get32(t + 8);
    uint8_t *c = malloc(clen + 1), *r = malloc(rlen + 1);
    int ok = fread(c, 1, clen, f) == clen && uncompress(r, &rlen, c, clen) == Z_OK;
    for (uLong p = 0; ok && p < rlen;) {
        int nl = strnlen((char *)r + p, rlen - p);
        uint8_t *q = r + p + nl + 1;
        if (p + nl + 1 + 21 > rlen) break;
        entry *e = add((char *)r + p, nl);
        e->csz = get32(q);
        e->asz = get32(q + 4);
        e->rsz = get32(q + 8);
        e->flags = q[12];
        e->off = get32(q + 13) | (uint64_t)get32(q + 17) << 32;
        p += nl + 1 + 21;
    }
    free(c);
    free(r);
    return ok ? 0 : -1;
}

/* Writes the table after the data, then the header, and cuts the file there. */
static int save(void)
{
    size_t n = 0;
    for (int i = 0; i < count; i++) n += ents[i].nlen + 1 + 21;
    uint8_t *t = malloc(n + 1), *p = t;
    for (int i = 0; i < count; i++) {
        entry *e = &ents[i];
        memcpy(p, e->name, e->nlen);
        p[e->nlen] = 0;
        p += e->nlen + 1;
        put32(p, e->csz);
        put32(p + 4, e->asz);
        put32(p + 8, e->rsz);
        p[12] = e->flags;
        put32(p + 13, (uint32_t)e->off);
        put32(p + 17, (uint32_t)(e->off >> 32));
        p += 21;
    }
    uLongf cl = compressBound(n);
    uint8_t *c = malloc(cl + 12);
    int ok = compress2(c + 12, &cl, t, n, 9) == Z_OK;
    put32(c, 0);
    put32(c + 4, cl);
    put32(c + 8, n);
    uint8_t h[46] = "Master of Magic";
    put32(h + 30, dataEnd);
    put32(h + 38, count);
    put32(h + 42, 0x300);
    ok = ok && fseek(f, 46L + dataEnd, SEEK_SET) == 0 && fwrite(c, 1, cl + 12, f) == cl + 12
        && fseek(f, 0, SEEK_SET) == 0 && fwrite(h, 1, 46, f) == 46 && fflush(f) == 0
        && ftruncate(fileno(f), 46L + dataEnd + 12 + cl) == 0;
    free(t);
    free(c);
    return ok ? 0 : -1;
}

static void closeArchive(void)
{
    if (f) fclose(f);
    f = NULL;
    clear();
}

JNIEXPORT jint JNICALL Java_com_weldalix_ro_grf_open(JNIEnv *env, jclass cls, jstring path)
{
    closeArchive();
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(p, "r+b");
    int r;
    if (f) {
        r = load();
    } else {
        f = fopen(p, "w+b");
        dataEnd = 0;
        r = f ? save() : -1;
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (r < 0) {
        closeArchive();
        return -1;
    }
    return count;
}

JNIEXPORT void JNICALL Java_com_weldalix_ro_grf_free(JNIEnv *env, jclass cls)
{
    closeArchive();
}

JNIEXPORT jint JNICALL Java_com_weldalix_ro_grf_append(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray name)
{
    if (!f) return -1;
    jsize len = (*env)->GetArrayLength(env, data), nlen = (*env)->GetArrayLength(env, name);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    uLongf cl = compressBound(len);
    uint32_t al = (cl + 7) & ~7u;
    uint8_t *c = calloc(al, 1);
    int ok = compress2(c, &cl, (uint8_t *)d, len, 9) == Z_OK;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    al = (cl + 7) & ~7u;
    ok = ok && fseek(f, 46L + dataEnd, SEEK_SET) == 0 && fwrite(c, 1, al, f) == al;
    free(c);
    if (!ok) return -1;
    jbyte *n = (*env)->GetByteArrayElements(env, name, NULL);
    int i = find((char *)n, nlen);
    entry *e = i >= 0 ? &ents[i] : add((char *)n, nlen);
    (*env)->ReleaseByteArrayElements(env, name, n, JNI_ABORT);
    e->csz = cl;
    e->asz = al;
    e->rsz = len;
    e->flags = 1;
    e->off = dataEnd;
    dataEnd += al;
    return save();
}

JNIEXPORT jint JNICALL Java_com_weldalix_ro_grf_delete(JNIEnv *env, jclass cls, jbyteArray name)
{
    if (!f) return -1;
    jsize nlen = (*env)->GetArrayLength(env, name);
    jbyte *n = (*env)->GetByteArrayElements(env, name, NULL);
    int i = find((char *)n, nlen);
    (*env)->ReleaseByteArrayElements(env, name, n, JNI_ABORT);
    if (i < 0) return -1;
    free(ents[i].name);
    memmove(&ents[i], &ents[i + 1], (count - i - 1) * sizeof(entry));
    count--;
    return save();
}
