/*
 * Stand-in for the native motion engine libJNIAtlasEngine (JNI side of
 * com.dratarel.android.engine.JNIAtlasEngine), built by the pom with gcc into
 * target/native/libJNIAtlasEngine.so for the tests and the start.
 *
 * Model format (plain text, one key=value per line, '#' starts a comment), the same text the
 * Atlas API stand-in serves base64-encoded in activity_models:
 *   activity model and rest:  uid=<int>  name=<text>
 *   hyperparams:              rise=<g>  fall=<g>  still=<g>  window=<samples>  smooth=<0..1>
 * Predict counts a repetition each time the acceleration magnitude rises more than "rise" above
 * its running baseline and falls back under "fall". The signal is still while the spread of the
 * last "window" magnitudes stays under "still"; then "Rest" is reported, and a set that stays
 * still for a whole window is finished.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_MODELS 64
#define MAX_WINDOW 256
#define MAX_SETS 256
#define NAME_LEN 64

typedef struct { int uid; char name[NAME_LEN]; } model_t;

typedef struct {
  int uid; char name[NAME_LEN]; int reps; int start; int stop;
  double peakSum, peakSq, gyroSum; int samples;
} set_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
  int ready;
  double rise, fall, still, smooth; int window;
  model_t rest; model_t models[MAX_MODELS]; int nmodels; int selected;
  double buf[MAX_WINDOW]; int filled, pos;
  double baseline, peak; int haveBase, up, stillCount;
  int inSet; set_t cur;
  set_t done[MAX_SETS]; int ndone;
} E;

/* EnginePrediction class and constructors, looked up on the calling Java thread */
static jclass predCls;
static jmethodID predFull, predFinal;

static int cache_classes(JNIEnv *env) {
  if (predCls != NULL) return 1;
  jclass c = (*env)->FindClass(env, "com/dratarel/android/engine/EnginePrediction");
  if (c == NULL) return 0;
  predFull = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;IIILjava/lang/String;FIFZZFI)V");
  predFinal = (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;IIILjava/lang/String;FIF)V");
  if (predFull == NULL || predFinal == NULL) return 0;
  predCls = (*env)->NewGlobalRef(env, c);
  return 1;
}

/* Copies a Java byte[] into a NUL-terminated buffer; NULL when empty. */
static char *bytes_to_text(JNIEnv *env, jbyteArray a) {
  if (a == NULL) return NULL;
  jsize n = (*env)->GetArrayLength(env, a);
  if (n <= 0) return NULL;
  char *s = malloc((size_t)n + 1);
  (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)s);
  s[n] = 0;
  return s;
}

/* Finds key=value in the plain text; returns 1 and copies the value when present. */
static int text_value(const char *text, const char *key, char *out, size_t outLen) {
  size_t klen = strlen(key);
  const char *line = text;
  while (line && *line) {
    const char *end = strchr(line, '\n');
    size_t len = end ? (size_t)(end - line) : strlen(line);
    while (len > 0 && (*line == ' ' || *line == '\t')) { line++; len--; }
    if (*line != '#' && len > klen && strncmp(line, key, klen) == 0 && line[klen] == '=') {
      size_t vlen = len - klen - 1;
      while (vlen > 0 && (line[klen + 1 + vlen - 1] == '\r' || line[klen + 1 + vlen - 1] == ' ')) vlen--;
      if (vlen >= outLen) vlen = outLen - 1;
      memcpy(out, line + klen + 1, vlen);
      out[vlen] = 0;
      return 1;
    }
    line = end ? end + 1 : NULL;
  }
  return 0;
}

static int text_number(const char *text, const char *key, double *out) {
  char v[64], *end;
  if (!text_value(text, key, v, sizeof v)) return 0;
  *out = strtod(v, &end);
  return end != v;
}

static int parse_model(const char *text, model_t *m) {
  double uid;
  if (text == NULL || !text_number(text, "uid", &uid) || !text_value(text, "name", m->name, NAME_LEN)) return 0;
  m->uid = (int)uid;
  return 1;
}

static float form_raw(const set_t *s) {
  if (s->reps == 0) return 0.0f;
  double mean = s->peakSum / s->reps;
  double var = s->peakSq / s->reps - mean * mean;
  double raw = 1.0 - (var > 0 ? sqrt(var) : 0.0) / mean;
  return (float)(raw < 0 ? 0 : raw > 1 ? 1 : raw);
}

static const char *form_letter(float raw) { return raw < 0.8f ? "C" : raw < 0.9f ? "B" : "A"; }

static float stability_raw(const set_t *s) {
  return s->samples ? (float)(1.0 / (1.0 + s->gyroSum / s->samples)) : 1.0f;
}

/* Moves the current set to the finished list when it has reps. */
static void close_set(void) {
  if (E.inSet && E.cur.reps > 0 && E.ndone < MAX_SETS) E.done[E.ndone++] = E.cur;
  E.inSet = 0;
  memset(&E.cur, 0, sizeof E.cur);
}

static void open_set(void) {
  const model_t *m = &E.models[E.selected];
  memset(&E.cur, 0, sizeof E.cur);
  E.cur.uid = m->uid;
  strcpy(E.cur.name, m->name);
  E.cur.start = E.cur.stop = (int)time(NULL);
  E.inSet = 1;
}

static jobject make_prediction(JNIEnv *env, const set_t *s, int finished, int isStopped, int isComplete, float timeout, int timeoutTime) {
  float fr = form_raw(s), sr = stability_raw(s);
  jstring name = (*env)->NewStringUTF(env, s->name);
  jstring letter = (*env)->NewStringUTF(env, form_letter(fr));
  int stab = (int)lroundf(sr * 100.0f);
  if (finished)
    return (*env)->NewObject(env, predCls, predFinal, s->uid, name, s->reps, s->start, s->stop, letter, fr, stab, sr);
  return (*env)->NewObject(env, predCls, predFull, s->uid, name, s->reps, s->start, s->stop, letter, fr, stab, sr,
                           (jboolean)isStopped, (jboolean)isComplete, timeout, timeoutTime);
}

JNIEXPORT jint JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_InitWithHyperparams(
    JNIEnv *env, jobject self, jbyteArray hyper, jbyteArray rest, jobjectArray models) {
  if (!cache_classes(env)) return -1;
  char *h = bytes_to_text(env, hyper), *r = bytes_to_text(env, rest);
  int rc = 0;
  pthread_mutex_lock(&lock);
  memset(&E, 0, sizeof E);
  double window = 0;
  if (h == NULL || !text_number(h, "rise", &E.rise) || !text_number(h, "fall", &E.fall) ||
      !text_number(h, "still", &E.still) || !text_number(h, "smooth", &E.smooth) ||
      !text_number(h, "window", &window) || window < 1 || window > MAX_WINDOW) {
    rc = 1;
  } else if (!parse_model(r, &E.rest)) {
    rc = 2;
  } else {
    E.window = (int)window;
    jsize n = models ? (*env)->GetArrayLength(env, models) : 0;
    for (jsize i = 0; i < n && E.nmodels < MAX_MODELS; i++) {
      char *m = bytes_to_text(env, (jbyteArray)(*env)->GetObjectArrayElement(env, models, i));
      if (m != NULL && parse_model(m, &E.models[E.nmodels])) E.nmodels++;
      free(m);
    }
    rc = E.nmodels > 0 ? 0 : 3;
  }
  E.ready = rc == 0;
  pthread_mutex_unlock(&lock);
  free(h);
  free(r);
  return rc;
}

JNIEXPORT jboolean JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_ConfigureActivity(
    JNIEnv *env, jobject self, jint uid) {
  jboolean found = JNI_FALSE;
  pthread_mutex_lock(&lock);
  for (int i = 0; i < E.nmodels; i++) {
    if (E.models[i].uid == uid) {
      if (i != E.selected) close_set();
      E.selected = i;
      found = JNI_TRUE;
      break;
    }
  }
  pthread_mutex_unlock(&lock);
  return found;
}

JNIEXPORT jobject JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_Predict(
    JNIEnv *env, jobject self, jfloat ax, jfloat ay, jfloat az, jfloat gx, jfloat gy, jfloat gz) {
  if (!cache_classes(env)) return NULL;
  pthread_mutex_lock(&lock);
  if (!E.ready) { pthread_mutex_unlock(&lock); return NULL; }

  double m = sqrt((double)ax * ax + (double)ay * ay + (double)az * az);
  double g = sqrt((double)gx * gx + (double)gy * gy + (double)gz * gz);
  E.buf[E.pos] = m;
  E.pos = (E.pos + 1) % E.window;
  if (E.filled < E.window) E.filled++;
  double lo = E.buf[0], hi = E.buf[0];
  for (int i = 1; i < E.filled; i++) {
    if (E.buf[i] < lo) lo = E.buf[i];
    if (E.buf[i] > hi) hi = E.buf[i];
  }
  int moving = (hi - lo) >= E.still;

  if (!E.haveBase) { E.baseline = m; E.haveBase = 1; }
  if (!E.up && m - E.baseline > E.rise) { E.up = 1; E.peak = m; }
  if (E.up) {
    if (m > E.peak) E.peak = m;
    if (m - E.baseline < E.fall) {
      /* the magnitude came back down: one repetition */
      E.up = 0;
      if (!E.inSet) open_set();
      double height = E.peak - E.baseline;
      E.cur.reps++;
      E.cur.peakSum += height;
      E.cur.peakSq += height * height;
      E.cur.stop = (int)time(NULL);
    }
  } else {
    E.baseline += E.smooth * (m - E.baseline);
  }

  if (moving || E.up) {
    E.stillCount = 0;
    if (!E.inSet) open_set();
    E.cur.gyroSum += g;
    E.cur.samples++;
  } else if (++E.stillCount >= E.window && E.inSet) {
    close_set();
  }

  jobject p;
  if (moving || E.up) {
    set_t now = E.cur;
    now.stop = (int)time(NULL);
    p = make_prediction(env, &now, 0, 0, 0, 0.0f, 0);
  } else {
    set_t rest;
    memset(&rest, 0, sizeof rest);
    rest.uid = E.rest.uid;
    strcpy(rest.name, E.rest.name);
    rest.start = rest.stop = (int)time(NULL);
    float timeout = E.inSet ? (float)E.stillCount / E.window : 1.0f;
    p = make_prediction(env, &rest, 0, 1, !E.inSet, timeout, E.inSet ? E.window - E.stillCount : 0);
  }
  pthread_mutex_unlock(&lock);
  return p;
}

JNIEXPORT jobjectArray JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_GetFinalPredictions(
    JNIEnv *env, jobject self) {
  if (!cache_classes(env)) return NULL;
  pthread_mutex_lock(&lock);
  close_set();
  jobjectArray out = (*env)->NewObjectArray(env, E.ndone, predCls, NULL);
  for (int i = 0; out != NULL && i < E.ndone; i++) {
    jobject p = make_prediction(env, &E.done[i], 1, 1, 1, 1.0f, 0);
    (*env)->SetObjectArrayElement(env, out, i, p);
    (*env)->DeleteLocalRef(env, p);
  }
  E.ndone = 0;
  pthread_mutex_unlock(&lock);
  return out;
}

JNIEXPORT jint JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_GetCoachRepCount(JNIEnv *env, jobject self) {
  pthread_mutex_lock(&lock);
  int reps = E.inSet ? E.cur.reps : 0;
  pthread_mutex_unlock(&lock);
  return reps;
}

JNIEXPORT jint JNICALL Java_com_dratarel_android_engine_JNIAtlasEngine_GetPointerSize(JNIEnv *env, jobject self) {
  return (jint)sizeof(void *);
}
