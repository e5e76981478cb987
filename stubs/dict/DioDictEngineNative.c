/*
 * Stand-in for the dictionary engine libDioDictEngineNative behind
 * com.cylazo.diodict.engine.EngineNative: only the members that DioDictUtil calls. A dictionary
 * file is UTF-8 text, one "headword<TAB>meaning" a line. The query comes in KSC5601 (ISO8859_1
 * for Collins); the meaning goes back as UTF-16LE in a fixed-size zero-filled buffer, the
 * headword in the encoding that DioDictUtil decodes for the dictionary type.
 */
#include <jni.h>
#include <ctype.h>
#include <iconv.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define DEDT_YBM_E4U_ENGTOKOR 0
#define DEDT_COLLINS_ENGTOENG 256
#define MEANING_BUFFER_BYTES 1024

static char **headwords, **meanings;
static int entries, dicType, resultPos = -1;

static void freeDictionary(void)
{
    for (int i = 0; i < entries; i++) free(headwords[i]);
    free(headwords);
    free(meanings);
    headwords = meanings = NULL;
    entries = 0;
    resultPos = -1;
}

/* Converts len bytes between encodings; returns a malloc'd buffer and its length in *outLen. */
static char *convert(const char *to, const char *from, const char *in, size_t len, size_t *outLen)
{
    iconv_t cd = iconv_open(to, from);
    size_t room = 4 * len + 4, left = room;
    char *out = calloc(1, room), *src = (char *)in, *dst = out;
    if (cd == (iconv_t)-1) {
        *outLen = 0;
        return out;
    }
    iconv(cd, &src, &len, &dst, &left);
    iconv_close(cd);
    *outLen = room - left;
    return out;
}

static jbyteArray toBytes(JNIEnv *env, const char *data, size_t len)
{
    jbyteArray array = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *)data);
    return array;
}

JNIEXPORT jint JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibInit(JNIEnv *env, jclass cls, jbyteArray table)
{
    freeDictionary();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibTerminate(JNIEnv *env, jclass cls)
{
    freeDictionary();
    return 0;
}

JNIEXPORT void JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibSetDicType(JNIEnv *env, jclass cls, jint type)
{
    dicType = type;
}

/* Reads the dictionary file whose ISO8859_1 path is given; 0 when read, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibOpenDB(JNIEnv *env, jclass cls, jbyteArray path)
{
    jsize n = (*env)->GetArrayLength(env, path);
    char name[4096], line[8192];
    if (n >= (jsize)sizeof(name)) return -1;
    (*env)->GetByteArrayRegion(env, path, 0, n, (jbyte *)name);
    name[n] = 0;
    freeDictionary();
    FILE *f = fopen(name, "r");
    if (f == NULL) return -1;
    while (fgets(line, sizeof(line), f)) {
        char *tab = strchr(line, '\t');
        if (tab == NULL) continue;
        *tab = 0;
        tab[1 + strcspn(tab + 1, "\r\n")] = 0;
        headwords = realloc(headwords, (entries + 1) * sizeof(char *));
        meanings = realloc(meanings, (entries + 1) * sizeof(char *));
        headwords[entries] = malloc(strlen(line) + strlen(tab + 1) + 2);
        strcpy(headwords[entries], line);
        meanings[entries] = headwords[entries] + strlen(line) + 1;
        strcpy(meanings[entries], tab + 1);
        entries++;
    }
    fclose(f);
    return 0;
}

/*
 * Looks the word read by OCR up: without the punctuation around it, in any case of its ASCII
 * letters. The meaning comes back as UTF-16LE in MEANING_BUFFER_BYTES, zero-filled, cut when
 * longer; a word the dictionary lacks gives an empty buffer.
 */
JNIEXPORT jbyteArray JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibGetMeaningFromOCR(JNIEnv *env, jclass cls,
        jbyteArray word, jint type)
{
    char buffer[MEANING_BUFFER_BYTES] = { 0 };
    size_t len = 0;
    resultPos = -1;
    if (word != NULL) {
        jsize n = (*env)->GetArrayLength(env, word);
        char *raw = calloc(1, n + 1);
        (*env)->GetByteArrayRegion(env, word, 0, n, (jbyte *)raw);
        char *query = convert("UTF-8", type == DEDT_COLLINS_ENGTOENG ? "ISO-8859-1" : "EUC-KR", raw, n, &len);
        free(raw);
        char *start = query;
        while (*start && ispunct((unsigned char)*start)) start++;
        len = strlen(start);
        while (len > 0 && ispunct((unsigned char)start[len - 1])) start[--len] = 0;
        for (int i = 0; i < entries && len > 0; i++) {
            if (strcasecmp(headwords[i], start) == 0) {
                resultPos = i;
                break;
            }
        }
        free(query);
    }
    if (resultPos >= 0) {
        char *meaning = convert("UTF-16LE", "UTF-8", meanings[resultPos], strlen(meanings[resultPos]), &len);
        memcpy(buffer, meaning, len < sizeof(buffer) ? len : sizeof(buffer));
        free(meaning);
    }
    return toBytes(env, buffer, sizeof(buffer));
}

JNIEXPORT jint JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibGetResultKeyPos(JNIEnv *env, jclass cls)
{
    return resultPos;
}

/* The headword at pos, ISO8859_1 for English-Korean, UTF-16LE otherwise; empty past the list. */
JNIEXPORT jbyteArray JNICALL Java_com_cylazo_diodict_engine_EngineNative_LibGetWordList(JNIEnv *env, jclass cls,
        jint pos, jint type)
{
    size_t len = 0;
    if (pos < 0 || pos >= entries) return toBytes(env, "", 0);
    char *headword = convert(type == DEDT_YBM_E4U_ENGTOKOR ? "ISO-8859-1" : "UTF-16LE", "UTF-8",
                             headwords[pos], strlen(headwords[pos]), &len);
    jbyteArray result = toBytes(env, headword, len);
    free(headword);
    return result;
}
