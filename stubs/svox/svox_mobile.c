/* Stand-in for the device's speech engine library, not the real engine: it makes plain tones from the text. */

#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RATE 16000
#define ERR_OK 0
#define ERR_INVALID_HANDLE 0x8002
#define ERR_INVALID_PARAMETER 0x8003
#define ERR_INVALID_PARAM_ID 0x8006
#define ERR_RESOURCE 0x8008
#define ERR_RESOURCE_READ 0x8009
#define ERR_HEAP_ALLOC 0x800E

#define PARAM_SPEED 0x0502
#define PARAM_PITCH 0x0503
#define PARAM_VOLUME 0x0504
#define MAX_PARAMS 32

/*
 * Resource files: 4 magic bytes and a little-endian 16-bit value.
 * Common (VOICE00.DAT): "TTSC" and the milliseconds one character lasts at speed 0.
 * Voice (VOICE0n.DAT): "TTSV" and the voice's base pitch in Hz.
 */

static pthread_mutex_t engine_lock = PTHREAD_MUTEX_INITIALIZER; /* held by create, speak and destroy */
static pthread_mutex_t param_lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int created = 0;
static volatile int playing = 0;
static volatile int stop_requested = 0;
static jobject player = NULL;
static jmethodID play_method = NULL;
static int char_ms = 0;
static int base_hz = 0;
static int param_ids[MAX_PARAMS];
static int param_values[MAX_PARAMS];
static int param_count = 0;

/* Reads one resource file; returns its value, or a negative error code. */
static int read_resource(JNIEnv *env, jstring path, const char *magic)
{
	unsigned char buf[6];
	size_t n = 0;
	const char *name;
	FILE *f;

	if (path == NULL)
		return -ERR_RESOURCE_READ;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (f == NULL)
		return -ERR_RESOURCE_READ;
	n = fread(buf, 1, sizeof buf, f);
	fclose(f);
	if (n != sizeof buf)
		return -ERR_RESOURCE_READ;
	if (memcmp(buf, magic, 4) != 0)
		return -ERR_RESOURCE;
	return buf[4] | (buf[5] << 8);
}

static int get_param(int id)
{
	int i, value = 0;

	pthread_mutex_lock(&param_lock);
	for (i = 0; i < param_count; i++)
		if (param_ids[i] == id)
			value = param_values[i];
	pthread_mutex_unlock(&param_lock);
	return value;
}

static void release_player(JNIEnv *env)
{
	if (player != NULL)
		(*env)->DeleteGlobalRef(env, player);
	player = NULL;
	created = 0;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeCreate(JNIEnv *env, jobject self,
		jobject ttsPlayer, jobjectArray resources, jstring appPath)
{
	int common, voice;

	if (ttsPlayer == NULL || resources == NULL || (*env)->GetArrayLength(env, resources) < 2)
		return ERR_INVALID_PARAMETER;
	common = read_resource(env, (jstring) (*env)->GetObjectArrayElement(env, resources, 0), "TTSC");
	if (common < 0)
		return -common;
	voice = read_resource(env, (jstring) (*env)->GetObjectArrayElement(env, resources, 1), "TTSV");
	if (voice < 0)
		return -voice;

	pthread_mutex_lock(&engine_lock);
	release_player(env);
	player = (*env)->NewGlobalRef(env, ttsPlayer);
	play_method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ttsPlayer), "play", "([B)V");
	char_ms = common;
	base_hz = voice;
	pthread_mutex_lock(&param_lock);
	param_count = 0;
	pthread_mutex_unlock(&param_lock);
	created = play_method != NULL;
	if (!created)
		release_player(env);
	pthread_mutex_unlock(&engine_lock);
	return created ? ERR_OK : ERR_INVALID_PARAMETER;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeDestroy(JNIEnv *env, jobject self)
{
	int res = created ? ERR_OK : ERR_INVALID_HANDLE;

	stop_requested = 1;
	pthread_mutex_lock(&engine_lock);
	release_player(env);
	pthread_mutex_unlock(&engine_lock);
	return res;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeSetParam(JNIEnv *env, jobject self,
		jint id, jint value)
{
	int i, res = ERR_INVALID_PARAM_ID;

	if (!created)
		return ERR_INVALID_HANDLE;
	pthread_mutex_lock(&param_lock);
	for (i = 0; i < param_count && param_ids[i] != id; i++)
		;
	if (i < MAX_PARAMS) {
		param_ids[i] = id;
		param_values[i] = value;
		if (i == param_count)
			param_count++;
		res = ERR_OK;
	}
	pthread_mutex_unlock(&param_lock);
	return res;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeGetParam(JNIEnv *env, jobject self, jint id)
{
	return get_param(id);
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeGetVersion(JNIEnv *env, jobject self)
{
	return 0x00010000;
}

JNIEXPORT jboolean JNICALL Java_com_IxriDor_TtsService_Tts_nativeIsCreated(JNIEnv *env, jobject self)
{
	return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeIsPlaying(JNIEnv *env, jobject self)
{
	return playing;
}

JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeStop(JNIEnv *env, jobject self)
{
	if (!created)
		return ERR_INVALID_HANDLE;
	stop_requested = 1;
	return ERR_OK;
}

/* Spaces, ASCII punctuation and the CJK and full-width marks are read as silence. */
static int is_pause(jchar c)
{
	return c <= 0x20 || (c < 0x80 && !((c >= '0' && c <= '9') || ((c | 0x20) >= 'a' && (c | 0x20) <= 'z')))
		|| (c >= 0x2000 && c <= 0x206F) || (c >= 0x3000 && c <= 0x303F)
		|| (c >= 0xFF01 && c <= 0xFF0F) || (c >= 0xFF1A && c <= 0xFF20) || (c >= 0xFF5B && c <= 0xFF65);
}

/* One short tone a character (silence for a pause), handed to player.play() a character at a time. */
JNIEXPORT jint JNICALL Java_com_IxriDor_TtsService_Tts_nativeSpeak(JNIEnv *env, jobject self, jstring text)
{
	const jchar *chars;
	jsize len, i;
	int n, k, fade, res = ERR_OK;
	double ms, hz, level, gain;
	jbyte *pcm;
	jbyteArray data;

	if (text == NULL)
		return ERR_INVALID_PARAMETER;
	pthread_mutex_lock(&engine_lock);
	if (!created) {
		pthread_mutex_unlock(&engine_lock);
		return ERR_INVALID_HANDLE;
	}
	stop_requested = 0;
	playing = 1;
	/* speed, pitch and volume run -10000..10000 around 0; each 10000 doubles or halves */
	ms = char_ms * pow(2.0, -get_param(PARAM_SPEED) / 10000.0);
	ms = ms < 30 ? 30 : ms > 1000 ? 1000 : ms;
	n = (int) (RATE * ms / 1000);
	fade = RATE / 200;
	level = 8000 * pow(2.0, get_param(PARAM_VOLUME) / 10000.0);
	level = level > 30000 ? 30000 : level;
	pcm = malloc(n * 2);
	if (pcm == NULL) {
		res = ERR_HEAP_ALLOC;
		n = 0;
	}
	len = (*env)->GetStringLength(env, text);
	chars = (*env)->GetStringChars(env, text, NULL);
	for (i = 0; i < len && n > 0 && !stop_requested; i++) {
		hz = base_hz * pow(2.0, get_param(PARAM_PITCH) / 10000.0) * (1 + (chars[i] % 7) / 28.0);
		for (k = 0; k < n; k++) {
			/* short fades keep the tones from clicking; 16-bit little-endian samples */
			gain = k < fade ? (double) k / fade : n - k < fade ? (double) (n - k) / fade : 1;
			short v = is_pause(chars[i]) ? 0 : (short) (level * gain * sin(2 * M_PI * hz * k / RATE));
			pcm[2 * k] = (jbyte) (v & 0xff);
			pcm[2 * k + 1] = (jbyte) ((v >> 8) & 0xff);
		}
		data = (*env)->NewByteArray(env, n * 2);
		if (data == NULL)
			break;
		(*env)->SetByteArrayRegion(env, data, 0, n * 2, pcm);
		(*env)->CallVoidMethod(env, player, play_method, data);
		(*env)->DeleteLocalRef(env, data);
		if ((*env)->ExceptionCheck(env))
			break;
	}
	(*env)->ReleaseStringChars(env, text, chars);
	free(pcm);
	playing = 0;
	pthread_mutex_unlock(&engine_lock);
	return res;
}
