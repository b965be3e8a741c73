/*
 * Stand-in for the native library jktep, the payment backend's client, and for the backend itself.
 * Neither can be had here, so this plain replacement keeps the backend's state in this process and
 * contacts no server: every KTEPManager native method answers from its input and that state.
 *
 * - Registration: start checks login, password and phone and answers a token derived from them
 *   (KTEPManager sends it by SMS); end writes dpath + "pri.pem", "pub.pem", ".aes" (the PIN check)
 *   and ".tid" (the terminal id). Authentication checks the PIN against ".aes"; with no ".tid" it
 *   opens the session that registering needs.
 * - Payment methods (at most 8 a terminal) live in memory, keyed by terminal id.
 * - Tills' pending totals come from the file named by the environment variable KTEP_TILLS, one till
 *   a line: "merchant factory till amount", the amount in cents.
 * A failure returns a code other than 0 and 1000, with "KTEP:<code>:<message>" in err_msg.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define KTEP_OK 0
#define KTEP_3DS_NEEDED 1000
#define KTEP_ERR_PARAM 2001
#define KTEP_ERR_NOT_PENDING 2002
#define KTEP_ERR_PIN 2003
#define KTEP_ERR_NOT_REGISTERED 2004
#define KTEP_ERR_CARD 2005
#define KTEP_ERR_3DS 2006
#define KTEP_ERR_UNKNOWN_METHOD 2007
#define KTEP_ERR_TILL 2008
#define KTEP_ERR_FULL 2009
#define KTEP_ERR_IO 2010
#define KTEP_ERR_DISABLED 2011

#define MAX_METHODS 8
#define MAX_DEVICES 256
#define TEXT 128

typedef struct {
	char type[4], subtype[4], pan_last[5], exp_date[5], status[2];
	char description[TEXT], wallet_id[TEXT], account[TEXT];
	int has_account;
	int id;
} method_t;

typedef struct {
	char tid[TEXT];
	method_t methods[MAX_METHODS];
	int count;
} device_t;

static device_t devices[MAX_DEVICES];
static int device_count;
static int next_method_id = 1;
static int next_tid = 1;

/* The session: opened by authentication, on a registered terminal or for registering. */
static device_t *session_device;
static int session_open;

/* What waits for the next step. */
static struct { int pending; char login[TEXT], phone[TEXT], token[TEXT]; } registration;
static struct { int pending, verified; method_t method; } enrolment;
static struct { int pending; long long amount; int method_id; } payment;

/* ---- helpers ---- */

static char *in_str(JNIEnv *env, jbyteArray array, char *out, size_t size)
{
	out[0] = 0;
	if (array == NULL)
		return NULL;
	jsize len = (*env)->GetArrayLength(env, array);
	if ((size_t) len >= size)
		len = size - 1;
	(*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) out);
	out[len] = 0;
	return out;
}

static void out_str(JNIEnv *env, jbyteArray array, const char *text)
{
	jsize size = (*env)->GetArrayLength(env, array);
	jsize len = (jsize) strlen(text);
	if (len > size - 1)
		len = size - 1;
	(*env)->SetByteArrayRegion(env, array, 0, len, (const jbyte *) text);
	jbyte zero = 0;
	(*env)->SetByteArrayRegion(env, array, len, 1, &zero);
}

static int fail(JNIEnv *env, jbyteArray err_msg, int code, const char *message)
{
	char text[TEXT * 2];
	snprintf(text, sizeof text, "KTEP:%d:%s", code, message);
	out_str(env, err_msg, text);
	return code;
}

static void set_int(JNIEnv *env, jintArray array, jint value)
{
	(*env)->SetIntArrayRegion(env, array, 0, 1, &value);
}

/* 64 hex digits derived from text (four FNV-1a rounds). */
static void digest(const char *text, char out[65])
{
	for (int round = 0; round < 4; round++) {
		uint64_t h = 1469598103934665603ULL ^ (uint64_t) (round + 1) * 0x9E3779B97F4A7C15ULL;
		for (const unsigned char *p = (const unsigned char *) text; *p; p++)
			h = (h ^ *p) * 1099511628211ULL;
		snprintf(out + round * 16, 17, "%016llx", (unsigned long long) h);
	}
}

static int all_digits(const char *s, size_t min, size_t max)
{
	size_t len = strlen(s);
	if (len < min || len > max)
		return 0;
	for (; *s; s++)
		if (*s < '0' || *s > '9')
			return 0;
	return 1;
}

static int read_file(const char *path, char *out, size_t size)
{
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	size_t n = fread(out, 1, size - 1, f);
	fclose(f);
	out[n] = 0;
	while (n > 0 && (out[n - 1] == '\n' || out[n - 1] == '\r'))
		out[--n] = 0;
	return 1;
}

static int write_file(const char *dpath, const char *suffix, const char *text)
{
	char path[1024];
	snprintf(path, sizeof path, "%s%s", dpath, suffix);
	FILE *f = fopen(path, "w");
	if (f == NULL)
		return 0;
	fputs(text, f);
	return fclose(f) == 0;
}

static device_t *device(const char *tid)
{
	for (int i = 0; i < device_count; i++)
		if (strcmp(devices[i].tid, tid) == 0)
			return &devices[i];
	if (device_count == MAX_DEVICES)
		return NULL;
	device_t *d = &devices[device_count++];
	memset(d, 0, sizeof *d);
	snprintf(d->tid, sizeof d->tid, "%s", tid);
	return d;
}

/* The terminal registered under dpath, or NULL. */
static device_t *registered(const char *dpath)
{
	char path[1024], tid[TEXT];
	snprintf(path, sizeof path, "%s.tid", dpath);
	return read_file(path, tid, sizeof tid) && tid[0] ? device(tid) : NULL;
}

static method_t *method(int id)
{
	if (session_device != NULL)
		for (int i = 0; i < session_device->count; i++)
			if (session_device->methods[i].id == id)
				return &session_device->methods[i];
	return NULL;
}

static jstring jstr(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

static jobject payment_method(JNIEnv *env, const method_t *m)
{
	jclass type = (*env)->FindClass(env, "com/example/MobileLib/PaymentMethod");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	char id[16];
	snprintf(id, sizeof id, "%d", m->id);
	int card = strcmp(m->type, "001") == 0;
	return (*env)->NewObject(env, type, init, jstr(env, m->description), jstr(env, m->status),
			jstr(env, card ? m->pan_last : NULL), jstr(env, card ? m->exp_date : NULL),
			jstr(env, m->type), jstr(env, m->subtype), jstr(env, id),
			jstr(env, card ? NULL : m->wallet_id), jstr(env, m->has_account ? m->account : NULL));
}

static jobject integer(JNIEnv *env, int value)
{
	jclass type = (*env)->FindClass(env, "java/lang/Integer");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, type, "valueOf", "(I)Ljava/lang/Integer;");
	return (*env)->CallStaticObjectMethod(env, type, valueOf, value);
}

#define KTEP(name) JNICALL Java_com_example_MobileLib_KTEPManager_ktep_1##name

/* ---- init and the session ---- */

JNIEXPORT jint KTEP(init)(JNIEnv *env, jobject self, jbyteArray server, jbyteArray fileCertPath,
		jbyteArray dpath, jint read_timeout, jint connect_timeout, jobjectArray initData, jbyteArray err_msg)
{
	char host[TEXT], path[1024];
	if (!in_str(env, server, host, sizeof host) || !host[0] || !in_str(env, dpath, path, sizeof path))
		return fail(env, err_msg, KTEP_ERR_PARAM, "Server o percorso mancante");
	device_t *d = registered(path);
	char *colon = strrchr(host, ':');
	int ssl_port = colon ? atoi(colon + 1) : 0;
	if (colon)
		*colon = 0;

	jclass methodType = (*env)->FindClass(env, "com/example/MobileLib/PaymentMethod");
	jobjectArray methods = (*env)->NewObjectArray(env, d ? d->count : 0, methodType, NULL);
	for (int i = 0; d && i < d->count; i++)
		(*env)->SetObjectArrayElement(env, methods, i, payment_method(env, &d->methods[i]));

	jclass type = (*env)->FindClass(env, "com/example/MobileLib/InitData");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>",
			"(Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/Integer;"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/Integer;"
			"Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/Integer;Ljava/lang/String;"
			"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/Integer;"
			"[Lcom/example/MobileLib/PaymentMethod;)V");
	/* Channel: bit 0 enabled, bit 1 not registered. */
	int channel = d ? 1 : 2;
	int session = session_open && d != NULL && session_device == d;
	jobject data = (*env)->NewObject(env, type, init, integer(env, channel), integer(env, session),
			jstr(env, "KTEP stand-in 1.0"), integer(env, 0), integer(env, 0), NULL, NULL, jstr(env, host),
			integer(env, ssl_port), NULL, integer(env, connect_timeout), integer(env, read_timeout),
			integer(env, connect_timeout), integer(env, read_timeout), NULL, NULL, NULL, NULL, NULL, NULL,
			methods);
	(*env)->SetObjectArrayElement(env, initData, 0, data);
	return KTEP_OK;
}

JNIEXPORT jint KTEP(authentication)(JNIEnv *env, jobject self, jbyteArray server, jint port,
		jint read_timeout, jbyteArray pin, jbyteArray deviceId, jbyteArray dpath, jbyteArray err_msg)
{
	char code[TEXT], path[1024], file[1024], stored[TEXT], check[TEXT * 2], expected[65];
	in_str(env, pin, code, sizeof code);
	in_str(env, dpath, path, sizeof path);
	device_t *d = registered(path);
	if (d != NULL) {
		snprintf(file, sizeof file, "%s.aes", path);
		snprintf(check, sizeof check, "%s\n%s", d->tid, code);
		digest(check, expected);
		if (!read_file(file, stored, sizeof stored) || strcmp(stored, expected) != 0)
			return fail(env, err_msg, KTEP_ERR_PIN, "PIN errato");
	}
	session_device = d;
	session_open = 1;
	return KTEP_OK;
}

/* ---- device registration ---- */

JNIEXPORT jint KTEP(start_1device_1registration)(JNIEnv *env, jobject self, jbyteArray server,
		jint read_timeout, jint connect_timeout, jbyteArray fileCertPath, jbyteArray login, jbyteArray phoneNo,
		jbyteArray merchant, jbyteArray password, jbyteArray sms_hash_str, jbyteArray err_msg)
{
	char user[TEXT], phone[TEXT], shop[TEXT], secret[TEXT], text[TEXT * 4];
	in_str(env, login, user, sizeof user);
	in_str(env, phoneNo, phone, sizeof phone);
	in_str(env, merchant, shop, sizeof shop);
	in_str(env, password, secret, sizeof secret);
	if (!user[0] || !secret[0])
		return fail(env, err_msg, KTEP_ERR_PARAM, "Login o password mancante");
	if (!all_digits(phone[0] == '+' ? phone + 1 : phone, 6, 15))
		return fail(env, err_msg, KTEP_ERR_PARAM, "Numero di telefono non valido");
	snprintf(text, sizeof text, "%s\n%s\n%s\n%s", user, secret, phone, shop);
	digest(text, registration.token);
	snprintf(registration.login, sizeof registration.login, "%s", user);
	snprintf(registration.phone, sizeof registration.phone, "%s", phone);
	registration.pending = 1;
	out_str(env, sms_hash_str, registration.token);
	return KTEP_OK;
}

JNIEXPORT jint KTEP(end_1device_1registration)(JNIEnv *env, jobject self, jbyteArray pin,
		jbyteArray deviceId, jbyteArray dpath, jint sms_timeout, jbyteArray err_msg)
{
	char code[TEXT], id[TEXT], path[1024], tid[TEXT], text[TEXT * 2], key[65];
	if (!registration.pending)
		return fail(env, err_msg, KTEP_ERR_NOT_PENDING, "Nessuna registrazione in corso");
	in_str(env, pin, code, sizeof code);
	in_str(env, deviceId, id, sizeof id);
	in_str(env, dpath, path, sizeof path);
	if (!code[0])
		return fail(env, err_msg, KTEP_ERR_PARAM, "PIN mancante");
	snprintf(tid, sizeof tid, "%s-%lx-%d", id, (long) time(NULL), next_tid++);
	snprintf(text, sizeof text, "%s\n%s", tid, code);
	digest(text, key);
	int written = write_file(path, ".tid", tid) && write_file(path, ".aes", key);
	snprintf(text, sizeof text, "%s\n%s\nprivate", registration.token, tid);
	digest(text, key);
	written = written && write_file(path, "pri.pem", key);
	snprintf(text, sizeof text, "%s\n%s\npublic", registration.token, tid);
	digest(text, key);
	if (!(written && write_file(path, "pub.pem", key)))
		return fail(env, err_msg, KTEP_ERR_IO, "Scrittura dati di registrazione fallita");
	registration.pending = 0;
	return KTEP_OK;
}

/* ---- card and wallet registration ---- */

static int luhn(const char *number)
{
	int sum = 0, len = (int) strlen(number);
	for (int i = 0; i < len; i++) {
		int digit = number[len - 1 - i] - '0';
		if (i % 2 == 1 && (digit *= 2) > 9)
			digit -= 9;
		sum += digit;
	}
	return sum % 10 == 0;
}

static int expired(const char *mmyy)
{
	time_t now = time(NULL);
	struct tm *today = gmtime(&now);
	int month = (mmyy[0] - '0') * 10 + (mmyy[1] - '0');
	int year = 2000 + (mmyy[2] - '0') * 10 + (mmyy[3] - '0');
	return year * 12 + month < (today->tm_year + 1900) * 12 + today->tm_mon + 1;
}

JNIEXPORT jint KTEP(start_1card_1registration)(JNIEnv *env, jobject self, jbyteArray server, jint port,
		jint read_timeout, jbyteArray cardNo, jbyteArray cardDesc, jbyteArray expDate, jbyteArray cvv2,
		jbyteArray err_msg, jbyteArray html_buf, jintArray html_len)
{
	char number[TEXT], desc[TEXT], exp[TEXT], cvv[TEXT], html[1024];
	in_str(env, cardNo, number, sizeof number);
	in_str(env, cardDesc, desc, sizeof desc);
	in_str(env, expDate, exp, sizeof exp);
	in_str(env, cvv2, cvv, sizeof cvv);
	if (session_device == NULL)
		return fail(env, err_msg, KTEP_ERR_NOT_REGISTERED, "Dispositivo non registrato");
	if (!all_digits(number, 12, 19) || !luhn(number))
		return fail(env, err_msg, KTEP_ERR_CARD, "Numero di carta non valido");
	if (!all_digits(exp, 4, 4) || exp[0] > '1' || (exp[0] == '0' && exp[1] == '0')
			|| (exp[0] == '1' && exp[1] > '2') || expired(exp))
		return fail(env, err_msg, KTEP_ERR_CARD, "Data di scadenza non valida");
	if (!all_digits(cvv, 3, 4))
		return fail(env, err_msg, KTEP_ERR_CARD, "CVV2 non valido");
	memset(&enrolment, 0, sizeof enrolment);
	method_t *m = &enrolment.method;
	strcpy(m->type, "001");
	strcpy(m->subtype, "101");
	strcpy(m->pan_last, number + strlen(number) - 4);
	strcpy(m->exp_date, exp);
	snprintf(m->description, sizeof m->description, "%s", desc);
	enrolment.pending = 1;
	int len = snprintf(html, sizeof html,
			"<html><head><title>3-D Secure</title></head><body>"
			"<p>Verifica della carta che termina con %s</p>"
			"<form action=\"ktep://3ds\"><input type=\"submit\" value=\"Conferma\"/></form>"
			"</body></html>", m->pan_last);
	out_str(env, html_buf, html);
	set_int(env, html_len, len);
	return KTEP_3DS_NEEDED;
}

JNIEXPORT jint KTEP(handle_13ds)(JNIEnv *env, jobject self, jbyteArray err_msg)
{
	if (!enrolment.pending || strcmp(enrolment.method.type, "001") != 0)
		return fail(env, err_msg, KTEP_ERR_NOT_PENDING, "Nessuna carta in attesa di 3-D Secure");
	enrolment.verified = 1;
	return KTEP_OK;
}

JNIEXPORT jint KTEP(start_1wallet_1registration)(JNIEnv *env, jobject self, jbyteArray server, jint port,
		jint read_timeout, jbyteArray walletType, jbyteArray walletID, jbyteArray walletDesc,
		jbyteArray walletAccount, jbyteArray err_msg)
{
	char type[TEXT], id[TEXT], desc[TEXT], account[TEXT];
	in_str(env, walletType, type, sizeof type);
	in_str(env, walletID, id, sizeof id);
	in_str(env, walletDesc, desc, sizeof desc);
	int has_account = in_str(env, walletAccount, account, sizeof account) != NULL;
	if (session_device == NULL)
		return fail(env, err_msg, KTEP_ERR_NOT_REGISTERED, "Dispositivo non registrato");
	if (strcmp(type, "201") != 0 && strcmp(type, "202") != 0 && strcmp(type, "203") != 0)
		return fail(env, err_msg, KTEP_ERR_PARAM, "Tipo di wallet non valido");
	if (!id[0] || (strcmp(type, "203") == 0 && !account[0]))
		return fail(env, err_msg, KTEP_ERR_PARAM, "Dati del wallet mancanti");
	memset(&enrolment, 0, sizeof enrolment);
	method_t *m = &enrolment.method;
	strcpy(m->type, "002");
	strcpy(m->subtype, type);
	snprintf(m->wallet_id, sizeof m->wallet_id, "%s", id);
	snprintf(m->description, sizeof m->description, "%s", desc);
	snprintf(m->account, sizeof m->account, "%s", account);
	m->has_account = has_account;
	enrolment.pending = enrolment.verified = 1;
	return KTEP_OK;
}

JNIEXPORT jint KTEP(end_1registration)(JNIEnv *env, jobject self, jbyteArray err_msg)
{
	if (!enrolment.pending || session_device == NULL)
		return fail(env, err_msg, KTEP_ERR_NOT_PENDING, "Nessuna registrazione in corso");
	if (!enrolment.verified)
		return fail(env, err_msg, KTEP_ERR_3DS, "Verifica 3-D Secure non completata");
	if (session_device->count == MAX_METHODS)
		return fail(env, err_msg, KTEP_ERR_FULL, "Numero massimo di metodi di pagamento raggiunto");
	method_t *m = &session_device->methods[session_device->count++];
	*m = enrolment.method;
	strcpy(m->status, "1");
	m->id = next_method_id++;
	enrolment.pending = 0;
	return KTEP_OK;
}

JNIEXPORT jint KTEP(payment_1list)(JNIEnv *env, jobject self, jbyteArray server, jint port, jint read_timeout,
		jobjectArray paymentMethod, jintArray methods_number, jbyteArray err_msg)
{
	if (session_device == NULL)
		return fail(env, err_msg, KTEP_ERR_NOT_REGISTERED, "Dispositivo non registrato");
	int count = session_device->count;
	jsize room = (*env)->GetArrayLength(env, paymentMethod);
	if (count > room)
		count = room;
	for (int i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, paymentMethod, i, payment_method(env, &session_device->methods[i]));
	set_int(env, methods_number, count);
	return KTEP_OK;
}

/* ---- payments ---- */

JNIEXPORT jint KTEP(payment_1amount)(JNIEnv *env, jobject self, jbyteArray server, jint port, jint read_timeout,
		jint payment_id, jbyteArray ese, jbyteArray stab, jbyteArray cassa, jbyteArray amount, jintArray cvm,
		jintArray min_pin_len, jintArray max_pin_len, jbyteArray err_msg)
{
	char merchant[TEXT], factory[TEXT], till[TEXT], line[512], m[TEXT], f[TEXT], t[TEXT], digits[32];
	in_str(env, ese, merchant, sizeof merchant);
	in_str(env, stab, factory, sizeof factory);
	in_str(env, cassa, till, sizeof till);
	method_t *pm = method(payment_id);
	if (pm == NULL)
		return fail(env, err_msg, KTEP_ERR_UNKNOWN_METHOD, "Metodo di pagamento sconosciuto");
	if (strcmp(pm->status, "1") != 0)
		return fail(env, err_msg, KTEP_ERR_DISABLED, "Metodo di pagamento disabilitato");
	const char *tills = getenv("KTEP_TILLS");
	FILE *f_tills = tills ? fopen(tills, "r") : NULL;
	long long total = -1, value;
	while (f_tills != NULL && total < 0 && fgets(line, sizeof line, f_tills) != NULL)
		if (line[0] != '#' && sscanf(line, "%127s %127s %127s %lld", m, f, t, &value) == 4
				&& strcmp(m, merchant) == 0 && strcmp(f, factory) == 0 && strcmp(t, till) == 0)
			total = value;
	if (f_tills != NULL)
		fclose(f_tills);
	if (total < 0 || total > 999999999999LL)
		return fail(env, err_msg, KTEP_ERR_TILL, "Cassa sconosciuta");
	snprintf(digits, sizeof digits, "%012lld", total);
	(*env)->SetByteArrayRegion(env, amount, 0, 12, (const jbyte *) digits);
	set_int(env, cvm, 0);
	set_int(env, min_pin_len, 4);
	set_int(env, max_pin_len, 8);
	payment.pending = 1;
	payment.amount = total;
	payment.method_id = payment_id;
	return KTEP_OK;
}

static int settle(JNIEnv *env, jbyteArray message, jbyteArray err_msg, const char *outcome)
{
	char text[TEXT];
	if (!payment.pending)
		return fail(env, err_msg, KTEP_ERR_NOT_PENDING, "Nessun pagamento in corso");
	snprintf(text, sizeof text, "Pagamento di %lld.%02lld EUR %s", payment.amount / 100, payment.amount % 100,
			outcome);
	payment.pending = 0;
	out_str(env, message, text);
	return KTEP_OK;
}

JNIEXPORT jint KTEP(payment_1confirm)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray err_msg)
{
	return settle(env, message, err_msg, "confermato");
}

JNIEXPORT jint KTEP(payment_1abort)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray err_msg)
{
	return settle(env, message, err_msg, "annullato");
}

/* ---- enable, disable, remove ---- */

static int change(JNIEnv *env, int id, const char *status, jbyteArray message, jbyteArray err_msg)
{
	char text[TEXT];
	method_t *m = method(id);
	if (m == NULL)
		return fail(env, err_msg, KTEP_ERR_UNKNOWN_METHOD, "Metodo di pagamento sconosciuto");
	if (status != NULL) {
		strcpy(m->status, status);
		snprintf(text, sizeof text, "Metodo di pagamento %d %s", id, status[0] == '1' ? "abilitato" : "disabilitato");
	} else {
		method_t *last = &session_device->methods[--session_device->count];
		memmove(m, m + 1, (size_t) (last - m) * sizeof *m);
		snprintf(text, sizeof text, "Metodo di pagamento %d rimosso", id);
	}
	out_str(env, message, text);
	return KTEP_OK;
}

JNIEXPORT jint KTEP(payment_1enable)(JNIEnv *env, jobject self, jbyteArray server, jint port, jint read_timeout,
		jint paymentId, jbyteArray message, jbyteArray err_msg)
{
	return change(env, paymentId, "1", message, err_msg);
}

JNIEXPORT jint KTEP(payment_1disable)(JNIEnv *env, jobject self, jbyteArray server, jint port, jint read_timeout,
		jint paymentId, jbyteArray message, jbyteArray err_msg)
{
	return change(env, paymentId, "0", message, err_msg);
}

JNIEXPORT jint KTEP(payment_1remove)(JNIEnv *env, jobject self, jbyteArray server, jint port, jint read_timeout,
		jint paymentId, jbyteArray message, jbyteArray err_msg)
{
	return change(env, paymentId, NULL, message, err_msg);
}
