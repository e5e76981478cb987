/*
 * Stand-in for the OCR engine libMobileReader behind Cylavik.Implement.Native: only the members
 * that MobiEngineWrapper calls. The reading itself is handed to Tesseract through its C API; the
 * model file names Tesseract's language data per INZI_L_ code, and the lexicon holds the keywords
 * that sort a business card's lines into its fields.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <tesseract/capi.h>

enum { EC_SUCCESS = 0, EC_NO_HEAP_MEMORY = 5, EC_NO_TEXT = 6, EC_INVALID_IMAGE = 7, EC_INVALID_PARAMETER = 8,
       EC_NO_RECOGNIZER = 9, EC_FILE_ERROR = 11, EC_UNSUPPORTED_LANG = 13, EC_CANCEL_BUTTON = 19 };

/* Card slots in INZI_S_ order. */
enum { S_NAME, S_OFFICE, S_FAX, S_MOBILE, S_EMAIL, S_URL, S_JOB, S_COMPANY, S_ADDR1, S_ADDR2, S_MISC1, S_MISC2, S_COUNT };

/* Lexicon fields, as named in the lexicon file. */
enum { L_OFFICE, L_FAX, L_MOBILE, L_EMAIL, L_URL, L_COMPANY, L_JOB, L_ADDRESS, L_COUNT };
static const char *lexiconFields[L_COUNT] = { "office", "fax", "mobile", "email", "url", "company", "jobtitle", "address" };

#define MAX_KEYWORDS 64
#define MAX_LINES 256
#define LINE_LEN 512

static void *heap;
static int modelLoaded, lexiconLoaded;
static char models[4][32];
static char keywords[L_COUNT][MAX_KEYWORDS][32];
static int keywordCount[L_COUNT];
static long languageCode = 3;
static char progressFunc[64], cancelFunc[64];
static TessBaseAPI *api;
static char apiLanguage[32];

/* One run: the Java object that asked, for its callbacks, on the thread that asked. */
typedef struct {
    JNIEnv *env;
    jobject self;
    jmethodID progress, cancel;
    pthread_t thread;
    int cancelled;
} Run;

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1AllocHeap(JNIEnv *env, jobject self, jint size)
{
    free(heap);
    heap = size > 0 ? malloc(size) : NULL;
    return heap ? EC_SUCCESS : EC_NO_HEAP_MEMORY;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1FreeHeap(JNIEnv *env, jobject self)
{
    free(heap);
    heap = NULL;
    return EC_SUCCESS;
}

static FILE *openPath(JNIEnv *env, jstring path)
{
    if (path == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f;
}

/* Model file: "<INZI_L_ code> <Tesseract languages>" a line, '#' starts a comment. */
JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1LoadModel(JNIEnv *env, jobject self, jstring path)
{
    FILE *f = openPath(env, path);
    char line[256], langs[32];
    int code, count = 0;
    if (f == NULL) return EC_FILE_ERROR;
    memset(models, 0, sizeof(models));
    while (fgets(line, sizeof(line), f)) {
        if (line[0] != '#' && sscanf(line, "%d %31s", &code, langs) == 2 && code >= 0 && code < 4) {
            strcpy(models[code], langs);
            count++;
        }
    }
    fclose(f);
    modelLoaded = count > 0;
    return modelLoaded ? EC_SUCCESS : EC_FILE_ERROR;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1FreeModel(JNIEnv *env, jobject self)
{
    modelLoaded = 0;
    return EC_SUCCESS;
}

/* Lexicon file: "<field>\t<keyword>\t<keyword>..." a line, '#' starts a comment. */
JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1LoadBCLexicon(JNIEnv *env, jobject self, jstring path)
{
    FILE *f = openPath(env, path);
    char line[2048];
    if (f == NULL) return EC_FILE_ERROR;
    memset(keywordCount, 0, sizeof(keywordCount));
    while (fgets(line, sizeof(line), f)) {
        char *save = NULL, *field = strtok_r(line, "\t\r\n", &save);
        if (field == NULL || field[0] == '#') continue;
        for (int l = 0; l < L_COUNT; l++) {
            if (strcmp(field, lexiconFields[l]) != 0) continue;
            for (char *w; (w = strtok_r(NULL, "\t\r\n", &save)) && keywordCount[l] < MAX_KEYWORDS;) {
                snprintf(keywords[l][keywordCount[l]++], 32, "%s", w);
            }
        }
    }
    fclose(f);
    lexiconLoaded = 1;
    return EC_SUCCESS;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1FreeBCLexicon(JNIEnv *env, jobject self)
{
    lexiconLoaded = 0;
    return EC_SUCCESS;
}

JNIEXPORT jlong JNICALL Java_Cylavik_Implement_Native_CylaVik_1SetLanguageCode(JNIEnv *env, jobject self, jlong code)
{
    if (code < 0 || code > 3) return EC_UNSUPPORTED_LANG;
    languageCode = code;
    return EC_SUCCESS;
}

static void setFuncName(JNIEnv *env, jstring name, char *out)
{
    out[0] = 0;
    if (name != NULL) {
        const char *n = (*env)->GetStringUTFChars(env, name, NULL);
        snprintf(out, 64, "%s", n);
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
}

JNIEXPORT void JNICALL Java_Cylavik_Implement_Native_CylaVik_1SetProgressCallBackFunc(JNIEnv *env, jobject self, jstring name)
{
    setFuncName(env, name, progressFunc);
}

JNIEXPORT void JNICALL Java_Cylavik_Implement_Native_CylaVik_1SetCancelCallBackFunc(JNIEnv *env, jobject self, jstring name)
{
    setFuncName(env, name, cancelFunc);
}

static void reportProgress(Run *run, int percent)
{
    if (run->progress && pthread_equal(run->thread, pthread_self())) {
        (*run->env)->CallVoidMethod(run->env, run->self, run->progress, percent);
    }
}

static int askCancel(Run *run)
{
    if (!run->cancelled && run->cancel && pthread_equal(run->thread, pthread_self())) {
        run->cancelled = (*run->env)->CallIntMethod(run->env, run->self, run->cancel) != 0;
    }
    return run->cancelled;
}

static Run *currentRun;

static bool onProgress(ETEXT_DESC *monitor, int left, int right, int top, int bottom)
{
    reportProgress(currentRun, TessMonitorGetProgress(monitor));
    return false;
}

static bool onCancel(void *run, int words)
{
    return askCancel((Run *)run);
}

/*
 * Reads the gray image with Tesseract. On success the caller walks the result through the
 * returned api; otherwise an INZI_EC_ code. layoutOnly finds the text lines without reading them.
 */
static int readImage(JNIEnv *env, jobject self, Run *run, int width, int height, jbyteArray image,
        int left, int top, int right, int bottom, int layoutOnly)
{
    memset(run, 0, sizeof(*run));
    run->env = env;
    run->self = self;
    run->thread = pthread_self();
    jclass cls = (*env)->GetObjectClass(env, self);
    if (progressFunc[0]) run->progress = (*env)->GetMethodID(env, cls, progressFunc, "(I)V");
    if (cancelFunc[0]) run->cancel = (*env)->GetMethodID(env, cls, cancelFunc, "()I");
    (*env)->ExceptionClear(env);

    if (heap == NULL) return EC_NO_HEAP_MEMORY;
    if (!modelLoaded || models[languageCode][0] == 0) return EC_NO_RECOGNIZER;
    if (image == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, image) < width * height) {
        return EC_INVALID_IMAGE;
    }
    if (api == NULL || strcmp(apiLanguage, models[languageCode]) != 0) {
        if (api == NULL) api = TessBaseAPICreate();
        if (TessBaseAPIInit3(api, NULL, models[languageCode]) != 0) {
            apiLanguage[0] = 0;
            return EC_NO_RECOGNIZER;
        }
        strcpy(apiLanguage, models[languageCode]);
    }
    jbyte *pixels = (*env)->GetByteArrayElements(env, image, NULL);
    TessBaseAPISetImage(api, (const unsigned char *)pixels, width, height, 1, width);
    (*env)->ReleaseByteArrayElements(env, image, pixels, JNI_ABORT);
    TessBaseAPISetSourceResolution(api, 300);
    if (right > left && bottom > top) TessBaseAPISetRectangle(api, left, top, right - left, bottom - top);
    if (layoutOnly) return EC_SUCCESS;

    reportProgress(run, 0);
    if (askCancel(run)) return EC_CANCEL_BUTTON;
    ETEXT_DESC *monitor = TessMonitorCreate();
    TessMonitorSetCancelFunc(monitor, onCancel);
    TessMonitorSetCancelThis(monitor, run);
    TessMonitorSetProgressFunc(monitor, onProgress);
    currentRun = run;
    int failed = TessBaseAPIRecognize(api, monitor);
    currentRun = NULL;
    TessMonitorDelete(monitor);
    if (askCancel(run)) return EC_CANCEL_BUTTON;
    if (failed) return EC_INVALID_IMAGE;
    reportProgress(run, 100);
    return EC_SUCCESS;
}

static void callVoid(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
    va_list args;
    va_start(args, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
    (*env)->CallVoidMethodV(env, self, m, args);
    va_end(args);
}

/* Copies the text without its trailing blanks; returns its length. */
static int trimCopy(char *out, const char *text)
{
    int n = snprintf(out, LINE_LEN, "%s", text ? text : "");
    if (n >= LINE_LEN) n = LINE_LEN - 1;
    while (n > 0 && (out[n - 1] == '\n' || out[n - 1] == ' ' || out[n - 1] == '\r')) out[--n] = 0;
    return n;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1ExtractTextRegions(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray image, jint dpi, jint errCode)
{
    Run run;
    callVoid(env, self, "resetFieldRect", "()V");
    int ec = readImage(env, self, &run, width, height, image, 0, 0, 0, 0, 1);
    if (ec != EC_SUCCESS) return ec;
    TessPageIterator *it = TessBaseAPIAnalyseLayout(api);
    if (it == NULL) return EC_NO_TEXT;
    do {
        int l, t, r, b;
        if (TessPageIteratorBoundingBox(it, RIL_TEXTLINE, &l, &t, &r, &b)) {
            callVoid(env, self, "insFieldRect", "(IIII)V", l, t, r, b);
        }
    } while (TessPageIteratorNext(it, RIL_TEXTLINE));
    TessPageIteratorDelete(it);
    return EC_SUCCESS;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1RecognizeString(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray image, jint left, jint top, jint right, jint bottom, jobjectArray result)
{
    Run run;
    char text[LINE_LEN];
    if (result == NULL || (*env)->GetArrayLength(env, result) < 1 || right <= left || bottom <= top) {
        return EC_INVALID_PARAMETER;
    }
    int ec = readImage(env, self, &run, width, height, image, left, top, right, bottom, 0);
    if (ec != EC_SUCCESS) return ec;
    char *read = TessBaseAPIGetUTF8Text(api);
    for (char *c = read; c && *c; c++) if (*c == '\n') *c = ' ';
    trimCopy(text, read);
    TessDeleteText(read);
    (*env)->SetObjectArrayElement(env, result, 0, (*env)->NewStringUTF(env, text));
    return text[0] ? EC_SUCCESS : EC_NO_TEXT;
}

/* Number of UTF-16 units in a UTF-8 text. */
static int utf16Length(const char *s)
{
    int n = 0;
    for (const unsigned char *c = (const unsigned char *)s; *c; c++) {
        if ((*c & 0xc0) != 0x80) n += *c >= 0xf0 ? 2 : 1;
    }
    return n;
}

/* The line being gathered by RecogDocument: its text, box and character boxes. */
typedef struct {
    char text[4 * LINE_LEN];
    int len, box[4], chars, *segs, capacity;
} Line;

static void addChar(Line *line, const int *box)
{
    if (line->chars == line->capacity) {
        line->capacity = line->capacity ? 2 * line->capacity : 64;
        line->segs = realloc(line->segs, 4 * sizeof(int) * line->capacity);
    }
    int *seg = line->segs + 4 * line->chars++;
    seg[0] = box[0] - line->box[0];
    seg[1] = box[1] - line->box[1];
    seg[2] = box[2] - line->box[0];
    seg[3] = box[3] - line->box[1];
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1RecogDocument(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray image)
{
    Run run;
    callVoid(env, self, "resetDocInfo", "()V");
    int ec = readImage(env, self, &run, width, height, image, 0, 0, 0, 0, 0);
    if (ec != EC_SUCCESS) return ec;
    TessResultIterator *it = TessBaseAPIGetIterator(api);
    if (it == NULL) return EC_NO_TEXT;
    const TessPageIterator *page = TessResultIteratorGetPageIteratorConst(it);
    Line line = { .len = 0 };
    int blockBox[4], blocks = 0, linesInBlock = 0, inLine = 0;
    for (int more = 1;; more = TessResultIteratorNext(it, RIL_SYMBOL)) {
        int startsBlock = more && TessPageIteratorIsAtBeginningOf(page, RIL_BLOCK);
        int startsLine = more && TessPageIteratorIsAtBeginningOf(page, RIL_TEXTLINE);
        if ((!more || startsBlock || startsLine) && inLine && line.chars > 0) {
            if (linesInBlock == 0) {
                callVoid(env, self, "insBlockInDoc", "(IIII)V", blockBox[0], blockBox[1], blockBox[2], blockBox[3]);
                blocks++;
            }
            jintArray segs = (*env)->NewIntArray(env, 4 * line.chars);
            (*env)->SetIntArrayRegion(env, segs, 0, 4 * line.chars, line.segs);
            callVoid(env, self, "insTextLineInBlock", "(IIIIILjava/lang/String;)V", blocks - 1,
                     line.box[0], line.box[1], line.box[2], line.box[3], (*env)->NewStringUTF(env, line.text));
            callVoid(env, self, "insCharSegInTextLine", "(III[I)V", blocks - 1, linesInBlock++, line.chars, segs);
            (*env)->DeleteLocalRef(env, segs);
        }
        if (!more) break;
        if (startsBlock) {
            TessPageIteratorBoundingBox(page, RIL_BLOCK, &blockBox[0], &blockBox[1], &blockBox[2], &blockBox[3]);
            linesInBlock = 0;
        }
        if (startsBlock || startsLine) {
            TessPageIteratorBoundingBox(page, RIL_TEXTLINE, &line.box[0], &line.box[1], &line.box[2], &line.box[3]);
            line.len = line.chars = 0;
            line.text[0] = 0;
            inLine = 1;
        }
        char *symbol = TessResultIteratorGetUTF8Text(it, RIL_SYMBOL);
        int box[4];
        if (symbol && symbol[0] && strcmp(symbol, " ") != 0 && line.len + strlen(symbol) + 2 < sizeof(line.text)
                && TessPageIteratorBoundingBox(page, RIL_SYMBOL, &box[0], &box[1], &box[2], &box[3])) {
            if (TessPageIteratorIsAtBeginningOf(page, RIL_WORD) && line.len > 0) line.text[line.len++] = ' ';
            line.len += sprintf(line.text + line.len, "%s", symbol);
            for (int i = utf16Length(symbol); i > 0; i--) addChar(&line, box);
        }
        TessDeleteText(symbol);
    }
    TessResultIteratorDelete(it);
    free(line.segs);
    return blocks > 0 ? EC_SUCCESS : EC_NO_TEXT;
}

/* Whether the line holds the keyword: ASCII ones as a whole word in any case, others anywhere
 * (an address keyword only counts in a line of more than one word). */
static int hasKeyword(const char *text, const char *keyword)
{
    size_t n = strlen(keyword);
    if ((unsigned char)keyword[0] >= 0x80) return strstr(text, keyword) != NULL;
    for (const char *p = text; *p; p++) {
        int startsWord = p == text || p[-1] == ' ' || p[-1] == ',' || p[-1] == '(';
        char after = p[n];
        if (startsWord && strncasecmp(p, keyword, n) == 0
                && (after == 0 || after == ' ' || after == ',' || after == ':' || after == '.' || after == ')'
                    || (after >= '0' && after <= '9') || keyword[n - 1] == '.')) {
            return 1;
        }
    }
    return 0;
}

static int matchesField(const char *text, int field)
{
    for (int k = 0; k < keywordCount[field]; k++) {
        if (hasKeyword(text, keywords[field][k])) return 1;
    }
    return 0;
}

/* Last phone label (office, fax or mobile) in text[from, to), or -1. */
static int phoneLabel(const char *text, int from, int to)
{
    char part[LINE_LEN];
    snprintf(part, sizeof(part), "%.*s", to - from, text + from);
    int label = -1, at = -1;
    for (int field = L_OFFICE; field <= L_MOBILE; field++) {
        for (int k = 0; k < keywordCount[field]; k++) {
            for (char *p = part; (p = strcasestr(p, keywords[field][k])) != NULL; p++) {
                if (hasKeyword(p, keywords[field][k]) && p - part >= at) {
                    at = p - part;
                    label = field;
                }
            }
        }
    }
    return label;
}

static void setSlot(char slots[S_COUNT][LINE_LEN], int slot, const char *text, int len)
{
    if (slots[slot][0] == 0) snprintf(slots[slot], LINE_LEN, "%.*s", len, text);
}

/* Sorts out the numbers of a line by the label before each, else by a mobile prefix. */
static void sortPhones(char slots[S_COUNT][LINE_LEN], const char *text)
{
    int end = 0;
    for (int i = 0; text[i];) {
        int digits = 0, j = i;
        if (!((text[i] >= '0' && text[i] <= '9') || text[i] == '+' || text[i] == '(')) {
            i++;
            continue;
        }
        for (; text[j] && strchr("0123456789-+(). ", text[j]); j++) {
            if (text[j] >= '0' && text[j] <= '9') digits++;
            if (text[j] == ' ' && !(text[j + 1] >= '0' && text[j + 1] <= '9')) break;
        }
        int k = j;
        while (k > i && strchr(" .-", text[k - 1])) k--;
        if (digits >= 7) {
            int label = phoneLabel(text, end, i);
            const char *digit = text + i + strcspn(text + i, "0123456789");
            int slot = label == L_FAX ? S_FAX : label == L_MOBILE ? S_MOBILE : label == L_OFFICE ? S_OFFICE
                     : (strncmp(digit, "01", 2) == 0 && strchr("016789", digit[2])) ? S_MOBILE : S_OFFICE;
            setSlot(slots, slot, text + i, k - i);
            end = j;
        }
        i = j > i ? j : i + 1;
    }
}

/* The word of the line holding `mark`, after any "label:" before it. */
static void setWord(char slots[S_COUNT][LINE_LEN], int slot, const char *text, const char *mark)
{
    const char *at = strstr(text, mark), *start = at, *end = at;
    while (start > text && start[-1] != ' ' && start[-1] != ':') start--;
    while (*end && *end != ' ' && *end != ',') end++;
    setSlot(slots, slot, start, end - start);
}

static int countDigits(const char *text)
{
    int n = 0;
    for (; *text; text++) n += *text >= '0' && *text <= '9';
    return n;
}

JNIEXPORT jint JNICALL Java_Cylavik_Implement_Native_CylaVik_1RecogBizCard(JNIEnv *env, jobject self,
        jint width, jint height, jbyteArray image, jobjectArray result)
{
    Run run;
    static char lines[MAX_LINES][LINE_LEN], slots[S_COUNT][LINE_LEN];
    int count = 0;
    if (result == NULL || (*env)->GetArrayLength(env, result) < S_COUNT) return EC_INVALID_PARAMETER;
    if (!lexiconLoaded) return EC_NO_RECOGNIZER;
    int ec = readImage(env, self, &run, width, height, image, 0, 0, 0, 0, 0);
    if (ec != EC_SUCCESS) return ec;
    TessResultIterator *it = TessBaseAPIGetIterator(api);
    for (int more = it != NULL; more && count < MAX_LINES; more = TessResultIteratorNext(it, RIL_TEXTLINE)) {
        char *text = TessResultIteratorGetUTF8Text(it, RIL_TEXTLINE);
        if (trimCopy(lines[count], text) > 0) count++;
        TessDeleteText(text);
    }
    if (it) TessResultIteratorDelete(it);
    if (count == 0) return EC_NO_TEXT;

    memset(slots, 0, sizeof(slots));
    for (int i = 0; i < count; i++) {
        const char *line = lines[i];
        if (strchr(line, '@')) setWord(slots, S_EMAIL, line, "@");
        else if (strcasestr(line, "www.") || strcasestr(line, "http")) setWord(slots, S_URL, line, strcasestr(line, "http") ? "http" : "www.");
        else if (countDigits(line) >= 7 && (matchesField(line, L_OFFICE) || matchesField(line, L_FAX)
                 || matchesField(line, L_MOBILE) || countDigits(line) * 2 >= (int)strlen(line))) sortPhones(slots, line);
        else if (strchr(line, ' ') && matchesField(line, L_ADDRESS)) setSlot(slots, slots[S_ADDR1][0] ? S_ADDR2 : S_ADDR1, line, LINE_LEN);
        else if (matchesField(line, L_COMPANY)) setSlot(slots, S_COMPANY, line, LINE_LEN);
        else if (matchesField(line, L_JOB)) setSlot(slots, S_JOB, line, LINE_LEN);
        else if (slots[S_NAME][0] == 0 && countDigits(line) == 0) setSlot(slots, S_NAME, line, LINE_LEN);
        else if (slots[S_MISC1][0] == 0) setSlot(slots, S_MISC1, line, LINE_LEN);
        else if (strlen(slots[S_MISC2]) + strlen(line) + 2 < LINE_LEN) {
            if (slots[S_MISC2][0]) strcat(slots[S_MISC2], " ");
            strcat(slots[S_MISC2], line);
        }
    }
    for (int s = 0; s < S_COUNT; s++) {
        (*env)->SetObjectArrayElement(env, result, s, (*env)->NewStringUTF(env, slots[s]));
    }
    return EC_SUCCESS;
}
