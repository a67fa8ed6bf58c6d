/*
 * Stand-in for the maker's native library libgallero, which is not to be had. The rules of jniScanNv21:
 * 1. It reads every k-th luma (k = ceil(smaller side / ocrResolutionLimit) if set and smaller) along the middle row
 *    (orientation 0 rightwards, 180 leftwards) or column (90 down, 270 up) of finderRect (clamped) or the frame. A
 *    run under 128 is a character: code its middle luma, confidence the run's share of it, Rect the run along and
 *    the area across. 32 is a space.
 * 2. Plates keep A-Z 0-9 space, LcdDotMatrixDisplay 0-9 . : - space; then allowedSymbols.
 * 3. Valid: not empty; validator (all, or a part if matchSubstringForPattern) and callback pass where set.
 * 4. A cleaned valid text equal to the last valid one raises the equal count, else sets it to 1.
 * 5. Result at the minimum count, or the maximum-th frame with its own outcome, clearing the queue; else null.
 */
#include <ctype.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_io_gallero_generictext_NativeGenericTextRecognizer_##name
#define J(f, ...) (*env)->f(env, __VA_ARGS__)
#define PKG "io/gallero/generictext/"
#define METHOD(object, name, sig) J(GetMethodID, J(GetObjectClass, object), name, sig)
#define FIELD(object, type, name, sig) J(Get##type##Field, object, J(GetFieldID, J(GetObjectClass, object), name, sig))
#define NEW(name, sig, ...) J(NewObject, J(FindClass, name), J(GetMethodID, J(FindClass, name), "<init>", sig), \
        __VA_ARGS__)
#define RECT(r) NEW("android/graphics/Rect", "(IIII)V", r[0], r[1], r[2], r[3])

typedef struct {
    jint minFrames, maxFrames, resolutionLimit, strategy, frames, equalFrames;
    jboolean substring;
    jobject allowed, validator, callback, cleaner, last;
} State;

static void setRef(JNIEnv *env, jobject *ref, jobject value) {
    if (*ref) J(DeleteGlobalRef, *ref);
    *ref = value ? J(NewGlobalRef, value) : NULL;
}

static void clearQueue(JNIEnv *env, State *s) {
    s->frames = s->equalFrames = 0;
    setRef(env, &s->last, NULL);
}

JNIEXPORT jlong FN(nativeCtor)(JNIEnv *env, jobject self) {
    return (jlong) calloc(1, sizeof(State));
}

JNIEXPORT void FN(dtor)(JNIEnv *env, jobject self, jlong impl) {
    State *s = (State *) impl;
    for (jobject *ref = &s->allowed; ref <= &s->last; ref++) setRef(env, ref, NULL);
    free(s);
}

JNIEXPORT void FN(jniCleanRecognitionQueue)(JNIEnv *env, jobject self, jlong impl) {
    clearQueue(env, (State *) impl);
}

JNIEXPORT void FN(jniSetConfiguration)(JNIEnv *env, jobject self, jlong impl, jobject config) {
    State *s = (State *) impl;
    jclass p = J(FindClass, "java/util/regex/Pattern");
#define GET(type, name, sig) FIELD(config, type, name, sig)
    jstring validator = GET(Object, "validator", "Ljava/lang/String;");
    jobject pattern = validator ? J(CallStaticObjectMethod, p, J(GetStaticMethodID, p, "compile",
            "(Ljava/lang/String;)Ljava/util/regex/Pattern;"), validator) : NULL;
    if ((*env)->ExceptionCheck(env)) return;
    setRef(env, &s->validator, pattern);
    s->minFrames = GET(Int, "minimumNumberOfRequiredFramesWithEqualRecognitionResult", "I");
    s->maxFrames = GET(Int, "maximumNumberOfAccumulatedFrames", "I");
    s->resolutionLimit = GET(Int, "ocrResolutionLimit", "I");
    s->substring = GET(Boolean, "matchSubstringForPattern", "Z");
    setRef(env, &s->allowed, GET(Object, "allowedSymbols", "Ljava/lang/String;"));
    setRef(env, &s->callback, GET(Object, "callback", "L" PKG "NativeGenericTextValidationCallback;"));
    setRef(env, &s->cleaner, GET(Object, "callbackCleaner", "L" PKG "NativeGenericTextCleanerCallback;"));
    s->strategy = FIELD(GET(Object, "textFilterStrategy", "L" PKG "NativeTextFilterStrategy;"), Int, "nativeId", "I");
    clearQueue(env, s);
}

JNIEXPORT jobject FN(jniScanNv21)(JNIEnv *env, jobject self, jlong impl, jbyteArray input, jint width, jint height,
        jint orientation, jobject finderRect) {
    State *s = (State *) impl;
    int area[4] = {0, 0, width, height}, vertical = orientation % 180 == 90, back = orientation >= 180, count = 0;
    const char *sides[] = {"left", "top", "right", "bottom"};
    for (int i = 0, v; finderRect && i < 4; i++) {
        v = FIELD(finderRect, Int, sides[i], "I");
        area[i] = i < 2 ? (v > 0 ? v : 0) : (v < area[i] ? v : area[i]);
    }
    int w = area[2] - area[0], h = area[3] - area[1], length = vertical ? h : w, side = w < h ? w : h;
    int limit = s->resolutionLimit, k = limit > 0 && side > limit ? (side + limit - 1) / limit : 1;
    int n = w > 0 && h > 0 ? (length + k - 1) / k : 0, boxes[n + 1][4];
    unsigned char luma[n + 1];
    jchar text[n + 1];
    double confidence[n + 1], sum = 0, wordSum = 0;
    for (int i = 0, at; i < n; i++) {
        at = back ? length - 1 - i * k : i * k;
        at = vertical ? (area[1] + at) * width + area[0] + w / 2 : (area[1] + h / 2) * width + area[0] + at;
        J(GetByteArrayRegion, input, at, 1, (jbyte *) &luma[i]);
    }
    for (int i = 0, j; i < n; i = j + 1) {
        for (j = i; j < n && luma[j] < 128; j++);
        if (j == i) continue;
        int c = luma[i + (j - i) / 2], same = 0, from = back ? length - 1 - (j - 1) * k : i * k;
        for (int m = i; m < j; m++) same += luma[m] == c;
        int kept = !s->strategy || c == ' ' || isdigit(c) || (s->strategy < 3 ? isupper(c) : c && strchr(".:-", c));
        if (kept && s->allowed) kept = J(CallIntMethod, s->allowed, METHOD(s->allowed, "indexOf", "(I)I"), c) >= 0;
        if (!kept) continue;
        memcpy(boxes[count], area, sizeof area);
        boxes[count][vertical] += from;
        boxes[count][vertical + 2] = area[vertical] + from + (j - i - 1) * k + 1;
        confidence[count] = (double) same / (j - i);
        text[count++] = c;
    }
    jstring string = J(NewString, text, count);
    jboolean pass = count > 0;
    if (pass && s->validator) {
        jobject matcher = J(CallObjectMethod, s->validator, METHOD(s->validator, "matcher",
                "(Ljava/lang/CharSequence;)Ljava/util/regex/Matcher;"), string);
        pass = J(CallBooleanMethod, matcher, METHOD(matcher, s->substring ? "find" : "matches", "()Z"));
    }
    if (pass && s->callback) {
        pass = J(CallBooleanMethod, s->callback, METHOD(s->callback, "validate", "(Ljava/lang/String;)Z"), string);
    }
    jobject clean = pass && s->cleaner ? J(CallObjectMethod, s->cleaner, METHOD(s->cleaner, "process",
            "(Ljava/lang/String;)Ljava/lang/String;"), string) : string;
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (pass) {
        s->equalFrames = s->last && J(CallBooleanMethod, clean, METHOD(clean, "equals", "(Ljava/lang/Object;)Z"),
                s->last) ? s->equalFrames + 1 : 1;
        setRef(env, &s->last, clean);
    }
    if (!(pass && s->equalFrames >= s->minFrames) && ++s->frames < s->maxFrames) return NULL;
    clearQueue(env, s);
    jobject characters = NEW("java/util/ArrayList", "(I)V", count), words = NEW("java/util/ArrayList", "(I)V", count);
    jmethodID add = METHOD(characters, "add", "(Ljava/lang/Object;)Z");
    for (int i = 0, start = 0; i <= count; i++) {
        if (i < count) {
            sum += confidence[i];
            J(CallBooleanMethod, characters, add, NEW(PKG "NativeTextCharacterBox",
                    "(CDLandroid/graphics/Rect;)V", text[i], confidence[i], RECT(boxes[i])));
            if (text[i] != ' ') {
                wordSum += confidence[i];
                continue;
            }
        }
        if (i > start) {
            int *a = boxes[back ? i - 1 : start], *b = boxes[back ? start : i - 1], box[4] = {a[0], a[1], b[2], b[3]};
            jobject word = J(NewString, text + start, i - start);
            J(CallBooleanMethod, words, add, NEW(PKG "NativeTextWordBox",
                    "(Ljava/lang/String;DLandroid/graphics/Rect;)V", word, wordSum / (i - start), RECT(box)));
        }
        start = i + 1;
        wordSum = 0;
    }
    return NEW(PKG "NativeTextRecognitionResult", "(Ljava/lang/String;DZLjava/util/List;Ljava/util/List;)V",
            string, count ? sum / count : 0.0, pass, characters, words);
}
