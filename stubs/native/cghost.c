/*
 * Stand-in for the cloud-game host behind com.tencent.gamematrixsdk.CgSdk's native methods
 * (libcgsdk-loader). Written from CgSdk.java's calls: it keeps properties, answers
 * isCloudGameEnv from the system property "cghost.cloudGameEnv" ("true"), answers loginWith,
 * startMidasPay and getDeviceInfoAsync through JavaNotifier.onNotify with
 * {"cmd":..., "data":{...}} messages, and records sendGameEvent / sendMessage. A property not
 * set through setProp comes from the system property "cghost.<key>" (e.g. cghost.loginInfo, the
 * launch info the host hands the game).
 * Billing answers unpaid (resultCode 2, cancelled) unless a test sets the property
 * "midas.resultCode" through CgSdk.setProp.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>

#define MAX_PROPS 64

static char *prop_keys[MAX_PROPS];
static char *prop_values[MAX_PROPS];
static int prop_count = 0;
static jobject notifier = NULL;
static long game_event_count = 0;

static const char *get_prop(const char *key) {
    for (int i = 0; i < prop_count; i++) {
        if (strcmp(prop_keys[i], key) == 0) {
            return prop_values[i];
        }
    }
    return NULL;
}

static void set_prop(const char *key, const char *value) {
    for (int i = 0; i < prop_count; i++) {
        if (strcmp(prop_keys[i], key) == 0) {
            free(prop_values[i]);
            prop_values[i] = strdup(value);
            return;
        }
    }
    if (prop_count < MAX_PROPS) {
        prop_keys[prop_count] = strdup(key);
        prop_values[prop_count] = strdup(value);
        prop_count++;
    }
}

/* The text as a JSON string literal, quotes included; the caller frees it. */
static char *json_quote(const char *text) {
    size_t len = strlen(text);
    char *out = malloc(len * 6 + 3);
    char *p = out;
    *p++ = '"';
    for (const unsigned char *s = (const unsigned char *) text; *s; s++) {
        if (*s == '"' || *s == '\\') {
            *p++ = '\\';
            *p++ = *s;
        } else if (*s < 0x20) {
            p += sprintf(p, "\\u%04x", *s);
        } else {
            *p++ = *s;
        }
    }
    *p++ = '"';
    *p = 0;
    return out;
}

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void notify(JNIEnv *env, const char *cmd, const char *data) {
    if (notifier == NULL) {
        fprintf(stderr, "cghost: no notifier for %s\n", cmd);
        return;
    }
    char *message = malloc(strlen(cmd) + strlen(data) + 32);
    sprintf(message, "{\"cmd\":\"%s\",\"data\":%s}", cmd, data);
    jclass cls = (*env)->GetObjectClass(env, notifier);
    jmethodID onNotify = (*env)->GetMethodID(env, cls, "onNotify", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, notifier, onNotify, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, cls);
    free(message);
}

static jboolean cloud_game_env(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "cghost.cloudGameEnv");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
    char *setting = copy_string(env, value);
    jboolean result = strcmp(setting, "true") == 0 ? JNI_TRUE : JNI_FALSE;
    free(setting);
    return result;
}

/* A property not set through setProp is read from the system property "cghost.<key>" (the host's launch settings). */
JNIEXPORT jstring JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeGetProp(JNIEnv *env, jclass cls, jstring key) {
    char *name = copy_string(env, key);
    const char *value = get_prop(name);
    free(name);
    if (value != NULL) {
        return (*env)->NewStringUTF(env, value);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prefix = (*env)->NewStringUTF(env, "cghost.");
    jmethodID concat = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, prefix), "concat",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring systemKey = (jstring) (*env)->CallObjectMethod(env, prefix, concat, key);
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, systemKey);
}

JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeSetProp(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *name = copy_string(env, key);
    char *text = copy_string(env, value);
    set_prop(name, text);
    free(name);
    free(text);
}

JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeInit(JNIEnv *env, jclass cls, jobject javaNotifier) {
    if (notifier != NULL) {
        (*env)->DeleteGlobalRef(env, notifier);
    }
    notifier = javaNotifier == NULL ? NULL : (*env)->NewGlobalRef(env, javaNotifier);
}

JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeUnInit(JNIEnv *env, jclass cls) {
    if (notifier != NULL) {
        (*env)->DeleteGlobalRef(env, notifier);
        notifier = NULL;
    }
}

JNIEXPORT jstring JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeGetVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "cghost-stand-in-1.0");
}

JNIEXPORT jboolean JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeIsCloudGameEnv(JNIEnv *env, jclass cls) {
    return cloud_game_env(env);
}

/* The device the host runs on, from uname. */
JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeGetDeviceInfoAsync(JNIEnv *env, jclass cls) {
    struct utsname name;
    uname(&name);
    char *sys = json_quote(name.sysname);
    char *node = json_quote(name.nodename);
    char *release = json_quote(name.release);
    char *machine = json_quote(name.machine);
    char data[1400];
    snprintf(data, sizeof(data), "{\"os\":%s,\"deviceName\":%s,\"osVersion\":%s,\"arch\":%s,\"cloudGameEnv\":%s}",
            sys, node, release, machine, cloud_game_env(env) ? "true" : "false");
    free(sys);
    free(node);
    free(release);
    free(machine);
    notify(env, "CGSDK_GET_DEVICE_INFO_RESPONSE", data);
}

JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeSendMessage(JNIEnv *env, jclass cls, jstring msg) {
    char *text = copy_string(env, msg);
    fprintf(stderr, "cghost: message %s\n", text);
    set_prop("message.last", text);
    free(text);
}

/* The host takes the login only in the cloud-game env; it answers with the request it got. */
JNIEXPORT jboolean JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeLoginWith(JNIEnv *env, jclass cls, jstring info) {
    jboolean accepted = cloud_game_env(env) && notifier != NULL;
    char *text = copy_string(env, info);
    char *quoted = json_quote(text);
    char *data = malloc(strlen(quoted) + 64);
    sprintf(data, "{\"ret\":%d,\"msg\":\"%s\",\"info\":%s}", accepted ? 0 : 1,
            accepted ? "login ok" : "not in cloud game env", quoted);
    notify(env, "CGSDK_LOGIN_RESPONSE", data);
    free(data);
    free(quoted);
    free(text);
    return accepted;
}

JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeStartMidasPay(JNIEnv *env, jclass cls, jstring info) {
    const char *set = get_prop("midas.resultCode");
    int resultCode = set == NULL ? 2 : atoi(set);
    char *text = copy_string(env, info);
    char *quoted = json_quote(text);
    char *data = malloc(strlen(quoted) + 96);
    sprintf(data, "{\"resultCode\":%d,\"resultMsg\":\"%s\",\"info\":%s}", resultCode,
            resultCode == 0 ? "paid" : "user cancelled", quoted);
    notify(env, "CGSDK_MIDAS_PAY_RESPONSE", data);
    free(data);
    free(quoted);
    free(text);
}

/* Recorded as the properties "gameEvent.count" and "gameEvent.last". */
JNIEXPORT void JNICALL Java_com_tencent_gamematrixsdk_CgSdk_nativeSendGameEvent(JNIEnv *env, jclass cls, jstring info) {
    char *text = copy_string(env, info);
    char count[32];
    game_event_count++;
    snprintf(count, sizeof(count), "%ld", game_event_count);
    set_prop("gameEvent.count", count);
    set_prop("gameEvent.last", text);
    fprintf(stderr, "cghost: game event %s\n", text);
    free(text);
}
