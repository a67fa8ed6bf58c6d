/*
 * Stand-in for the maker's native recognition library libgallero, which can't be had here.
 * One recognizer state per nativeCtor keeps the NativeGenericTextRecognizerConfig and the frames
 * accumulated so far.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_io_gallero_generictext_NativeGenericTextRecognizer_##name
#define PKG "Lio/gallero/generictext/"

typedef struct {
    jint minFrames, maxFrames, resolutionLimit, frames, equalFrames;
    jboolean substring;
    jchar *allowed;
    jsize allowedLength;
    jobject validator, callback, cleaner, last;
} State;

static void setRef(JNIEnv *env, jobject *ref, jobject value) {
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

static void clearQueue(JNIEnv *env, State *s) {
    s->frames = s->equalFrames = 0;
    setRef(env, &s->last, NULL);
}

JNIEXPORT jlong FN(nativeCtor)(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(State));
}

JNIEXPORT void FN(dtor)(JNIEnv *env, jobject self, jlong impl) {
    State *s = (State *) (intptr_t) impl;
    setRef(env, &s->validator, NULL);
    setRef(env, &s->callback, NULL);
    setRef(env, &s->cleaner, NULL);
    setRef(env, &s->last, NULL);
    free(s->allowed);
    free(s);
}

JNIEXPORT void FN(jniCleanRecognitionQueue)(JNIEnv *env, jobject self, jlong impl) {
    clearQueue(env, (State *) (intptr_t) impl);
}

JNIEXPORT void FN(jniSetConfiguration)(JNIEnv *env, jobject self, jlong impl, jobject config) {
    State *s = (State *) (intptr_t) impl;
    jclass c = (*env)->GetObjectClass(env, config);
#define GET(type, name, sig) (*env)->Get##type##Field(env, config, (*env)->GetFieldID(env, c, name, sig))
    jstring validator = GET(Object, "validator", "Ljava/lang/String;");
    jobject pattern = NULL;
    if (validator) {
        jclass p = (*env)->FindClass(env, "java/util/regex/Pattern");
        pattern = (*env)->CallStaticObjectMethod(env, p, (*env)->GetStaticMethodID(env, p, "compile",
                "(Ljava/lang/String;)Ljava/util/regex/Pattern;"), validator);
        if ((*env)->ExceptionCheck(env)) return;
    }
    setRef(env, &s->validator, pattern);
    s->minFrames = GET(Int, "minimumNumberOfRequiredFramesWithEqualRecognitionResult", "I");
    s->maxFrames = GET(Int, "maximumNumberOfAccumulatedFrames", "I");
    s->resolutionLimit = GET(Int, "ocrResolutionLimit", "I");
    s->substring = GET(Boolean, "matchSubstringForPattern", "Z");
    setRef(env, &s->callback, GET(Object, "callback", PKG "NativeGenericTextValidationCallback;"));
    setRef(env, &s->cleaner, GET(Object, "callbackCleaner", PKG "NativeGenericTextCleanerCallback;"));
    jstring allowed = GET(Object, "allowedSymbols", "Ljava/lang/String;");
    free(s->allowed);
    s->allowed = NULL;
    if (allowed) {
        s->allowedLength = (*env)->GetStringLength(env, allowed);
        s->allowed = malloc(sizeof(jchar) * (s->allowedLength + 1));
        (*env)->GetStringRegion(env, allowed, 0, s->allowedLength, s->allowed);
    }
    clearQueue(env, s);
}
