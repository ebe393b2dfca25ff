/*
 * Stand-in for the NatUSB native library and the spectrometers attached through it.
 *
 * No spectrometer and no NatUSB library exist on these machines. This JNI library, loaded by
 * USBInterface as "NatUSB", answers the driver's USB calls as the attached spectrometers would:
 * which devices are attached, and their firmware, EEPROM, plug-ins and detector counts, come from
 * the plain text file that NATUSB_DEVICES names; the state that commands set (EEPROM, registers,
 * settings) is kept for as long as the process runs, and every answer is computed from it.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VENDOR 0x2457
#define MAX_DEVICES 32
#define MAX_HANDLES 65536
#define MAX_FRAME 7681

typedef struct {
	int product, speed, nplugins;
	unsigned char plugins[7];
	char firmware[128], counts[1024];
	unsigned char slots[45][16], strings[19][16];
	long ls450temp;
	double tempMain, tempDetector;
	int tec, psocVersion, psocData, psocSelect;
	int fpga[256], dac[8], pots[4];
	int itime, strobe, powerDown, trigger, channel, fan, tecEnable, ledMode, daValue;
	unsigned char i2c[256][64], spi[64], ir[256][60];
	unsigned char frame[MAX_FRAME], answer[128];
	int frameLength, answerLength;
} Device;

static Device devices[MAX_DEVICES];
static int deviceCount, loaded;
static int handles[MAX_HANDLES]; /* device index + 1, or 0 when the handle is not open */
static int nextHandle = 1;

static int pixels(int product) {
	if (product == 0x1022 || product == 0x1012) return 3840;
	if (product == 0x1018) return 1280;
	return 2048;
}

static int hasLS450(Device *d) {
	for (int i = 0; i < d->nplugins; i++)
		if (d->plugins[i] == 2) return 1;
	return 0;
}

static void putText(unsigned char *dst, const unsigned char *src, int n) {
	memset(dst, 0, 16);
	memcpy(dst, src, n > 16 ? 16 : n);
}

/* The text of a 06 or 24 command: bytes 2 to 16. */
static void putCommandText(unsigned char *dst, const unsigned char *b, int n) {
	putText(dst, b + 2, n < 2 ? 0 : n < 17 ? n - 2 : 15);
}

static void load(void) {
	const char *path = getenv("NATUSB_DEVICES");
	char line[1024], dir[1024] = "";
	Device *d = NULL;
	loaded = 1;
	if (!path) return;
	FILE *f = fopen(path, "r");
	if (!f) return;
	const char *slash = strrchr(path, '/');
	if (slash) snprintf(dir, sizeof dir, "%.*s", (int)(slash - path + 1), path);
	while (fgets(line, sizeof line, f)) {
		char *hash = strchr(line, '#'), key[32], *rest;
		int n = 0, a;
		if (hash) *hash = 0;
		if (sscanf(line, " %31s %n", key, &n) < 1) continue;
		rest = line + n;
		rest[strcspn(rest, "\r\n")] = 0;
		for (char *end = rest + strlen(rest); end > rest && (end[-1] == ' ' || end[-1] == '\t'); ) *--end = 0;
		if (!strcmp(key, "device")) {
			if (deviceCount == MAX_DEVICES) break;
			d = &devices[deviceCount++];
			d->product = (int)strtol(rest, NULL, 0);
			d->speed = 480;
			d->psocSelect = 1;
			continue;
		}
		if (!d) continue;
		if (!strcmp(key, "firmware")) snprintf(d->firmware, sizeof d->firmware, "%s", rest);
		else if (!strcmp(key, "speed")) d->speed = atoi(rest);
		else if (!strcmp(key, "plugins")) {
			char *p = rest, *e;
			for (long v = strtol(p, &e, 0); e != p && d->nplugins < 7; p = e, v = strtol(p, &e, 0))
				d->plugins[d->nplugins++] = (unsigned char)v;
		} else if (!strcmp(key, "slot")) {
			if (sscanf(rest, "%d %n", &a, &n) == 1 && a >= 0 && a < 45)
				putText(d->slots[a], (unsigned char *)rest + n, strlen(rest + n));
		} else if (!strcmp(key, "string")) {
			if (sscanf(rest, "%d %n", &a, &n) == 1 && a >= 1 && a < 19)
				putText(d->strings[a], (unsigned char *)rest + n, strlen(rest + n));
		} else if (!strcmp(key, "slothex")) {
			char *p, *e;
			a = (int)strtol(rest, &p, 0);
			if (a < 0 || a >= 45) continue;
			memset(d->slots[a], 0, 16);
			for (int i = 0; i < 16; i++, p = e) {
				long v = strtol(p, &e, 16);
				if (e == p) break;
				d->slots[a][i] = (unsigned char)v;
			}
		} else if (!strcmp(key, "ls450temp")) d->ls450temp = strtol(rest, NULL, 0);
		else if (!strcmp(key, "temperature")) sscanf(rest, "%lf %lf", &d->tempMain, &d->tempDetector);
		else if (!strcmp(key, "tec")) d->tec = (int)lround(atof(rest) * 10);
		else if (!strcmp(key, "psoc")) d->psocVersion = (int)strtol(rest, NULL, 0);
		else if (!strcmp(key, "fpga")) {
			char *e;
			a = (int)strtol(rest, &e, 0);
			d->fpga[a & 0xFF] = (int)strtol(e, NULL, 0) & 0xFFFF;
		} else if (!strcmp(key, "dac")) {
			char *e;
			a = (int)strtol(rest, &e, 0);
			d->dac[a & 7] = (int)strtol(e, NULL, 0) & 0xFFFF;
		} else if (!strcmp(key, "counts")) {
			if (rest[0] == '/') snprintf(d->counts, sizeof d->counts, "%s", rest);
			else snprintf(d->counts, sizeof d->counts, "%s%s", dir, rest);
		}
	}
	fclose(f);
}

/* Reads the counts file afresh and encodes them as this product's frame. */
static void makeFrame(Device *d) {
	static unsigned int counts[3840];
	int n = pixels(d->product), p = d->product;
	memset(counts, 0, sizeof counts);
	FILE *f = d->counts[0] ? fopen(d->counts, "r") : NULL;
	if (f) {
		double v;
		for (int i = 0; i < n && fscanf(f, "%lf", &v) == 1; i++)
			counts[i] = v < 0 ? 0 : v > 65535 ? 65535 : (unsigned int)lround(v);
		fclose(f);
	}
	memset(d->frame, 0, sizeof d->frame);
	for (int w = 0; w < n; w++) {
		unsigned int v = counts[w];
		if (p == 0x1018) v = (w >= 10 && w < 1034 ? counts[w - 10] : w < 10 ? counts[1024 + w] : 0) ^ 0x8000;
		if (p == 0x1016 || p == 0x1012) v ^= 0x2000;
		if (p == 0x1018 || p == 0x1016 || p == 0x1012 || p == 0x101E || p == 0x1022) {
			d->frame[2 * w] = v & 0xFF;
			d->frame[2 * w + 1] = (v >> 8) & 0xFF;
		} else {
			d->frame[(w / 64) * 64 + w] = v & 0xFF;
			d->frame[(w / 64) * 64 + w + 64] = (v >> 8) & 0xFF;
		}
	}
	d->frame[2 * n] = 0x69;
	d->frameLength = 2 * n + 1;
}

static Device *device(int handle) {
	if (!loaded) load();
	if (handle <= 0 || handle >= MAX_HANDLES || !handles[handle]) return NULL;
	return &devices[handles[handle] - 1];
}

static int le16(const unsigned char *b) { return b[0] | (b[1] << 8); }

static void answerSlot(Device *d, int op, int slot) {
	d->answer[0] = op;
	d->answer[1] = slot;
	memcpy(d->answer + 2, d->slots[slot < 45 ? slot : 0], 16);
	d->answerLength = 18;
}

static void status(Device *d) {
	unsigned char *a = d->answer;
	int n = pixels(d->product), packet = d->speed == 480 ? 512 : 64;
	memset(a, 0, 16);
	a[0] = n >> 8;
	a[1] = n & 0xFF;
	if (d->product == 0x100A) {
		a[2] = (d->itime >> 8) & 0xFF;
		a[3] = d->itime & 0xFF;
		a[4] = d->strobe;
		a[5] = d->trigger;
		a[8] = d->frameLength > 0;
	} else {
		for (int i = 0; i < 4; i++) a[2 + i] = (d->itime >> (8 * i)) & 0xFF;
		a[6] = d->strobe;
		a[7] = d->trigger;
		a[9] = (2 * n + 1 + packet - 1) / packet;
		a[10] = d->powerDown;
		a[14] = d->speed == 480 ? 0x80 : 0x00;
	}
	d->answerLength = 16;
}

static void command(Device *d, const unsigned char *b, int n) {
	unsigned char *a = d->answer;
	int count;
	switch (b[0]) {
	case 0x02: d->itime = b[1] | (b[2] << 8) | (b[3] << 16) | ((unsigned)b[4] << 24); break;
	case 0x03: d->strobe = le16(b + 1); break;
	case 0x04: d->powerDown = le16(b + 1); break;
	case 0x05: answerSlot(d, 0x05, b[1]); break;
	case 0x24: /* an LS-450 string; the EEPROM on a device without the LS-450 */
		if (hasLS450(d)) {
			if (b[1] < 19) putCommandText(d->strings[b[1]], b, n);
			break;
		}
		/* fall through */
	case 0x06: if (b[1] < 45) putCommandText(d->slots[b[1]], b, n); break;
	case 0x07: putText(d->slots[0], b + 1, n < 16 ? n - 1 : 15); break;
	case 0x08: a[0] = 0x08; memcpy(a + 1, d->slots[0], 15); d->answerLength = 16; break;
	case 0x09: makeFrame(d); break;
	case 0x0A: d->trigger = le16(b + 1); break;
	case 0x0B: d->channel = le16(b + 1); a[0] = d->nplugins; d->answerLength = 1; break;
	case 0x0C: memcpy(a, d->plugins, 7); d->answerLength = 7; break;
	case 0x20: for (int i = 0; i < 4; i++) a[i] = (d->ls450temp >> (8 * i)) & 0xFF; d->answerLength = 4; break;
	case 0x21: d->ledMode = le16(b + 1); break;
	case 0x25: d->daValue = le16(b + 1); break;
	case 0x23:
		if (!hasLS450(d)) { answerSlot(d, 0x23, b[1]); break; }
		a[0] = 0x23;
		a[1] = b[1];
		memcpy(a + 2, d->strings[b[1] < 19 ? b[1] : 0], 15);
		d->answerLength = 17;
		break;
	case 0x40: if (b[1] == 1 || b[1] == 2) d->pots[b[1] - 1] = b[2]; break;
	case 0x41: d->pots[2] = d->pots[0]; d->pots[3] = d->pots[1]; break;
	case 0x42: for (int i = 0; i < 4; i++) a[i] = d->pots[i]; d->answerLength = 4; break;
	case 0x51: a[0] = 0x51; a[1] = d->dac[b[1] & 7] >> 8; a[2] = d->dac[b[1] & 7] & 0xFF; d->answerLength = 3; break;
	case 0x52: d->dac[b[1] & 7] = (b[2] << 8) | b[3]; break;
	case 0x60:
		count = b[2] > 64 ? 64 : b[2];
		a[0] = 0x60; a[1] = count; a[2] = b[1];
		memcpy(a + 3, d->i2c[b[1]], count);
		d->answerLength = count + 3;
		break;
	case 0x61:
		count = b[2] > 64 ? 64 : b[2];
		if (count > n - 3) count = n - 3;
		if (count > 0) memcpy(d->i2c[b[1]], b + 3, count);
		a[0] = 0x08;
		d->answerLength = 1;
		break;
	case 0x62:
		count = b[1] > 64 ? 64 : b[1];
		a[0] = 0x62;
		memcpy(a + 1, d->spi, count);
		d->answerLength = count + 2;
		break;
	case 0x63:
		count = b[1] > 64 ? 64 : b[1];
		if (count > n - 2) count = n - 2;
		memset(d->spi, 0, sizeof d->spi);
		if (count > 0) memcpy(d->spi, b + 2, count);
		break;
	case 0x68:
		count = d->psocSelect == 3 ? d->psocVersion : d->psocData;
		a[0] = (count >> 8) & 0xFF;
		a[1] = count & 0xFF;
		d->answerLength = 2;
		break;
	case 0x69:
		if (b[3] == 1) d->psocSelect = b[4];
		else if (b[3] == 3) d->psocData = (b[5] << 8) | b[6];
		break;
	case 0x6A: d->fpga[b[1]] = le16(b + 2); break;
	case 0x6B: a[0] = 0x6B; a[1] = d->fpga[b[1]] & 0xFF; a[2] = d->fpga[b[1]] >> 8; d->answerLength = 3; break;
	case 0x6C: {
		int main = (int)lround(d->tempMain / 0.003906), detector = (int)lround(d->tempDetector / 0.003906);
		a[0] = 0x08; a[1] = main & 0xFF; a[2] = (main >> 8) & 0xFF;
		a[3] = 0x08; a[4] = detector & 0xFF; a[5] = (detector >> 8) & 0xFF;
		d->answerLength = 6;
		break;
	}
	case 0x6D: memcpy(a, d->ir[b[1]], 60); d->answerLength = 60; break;
	case 0x6E: if (n >= 63) memcpy(d->ir[b[1]], b + 3, 60); break;
	case 0x70: d->fan = le16(b + 1); break;
	case 0x71: d->tecEnable = le16(b + 1); break;
	case 0x72: a[0] = d->tec & 0xFF; a[1] = (d->tec >> 8) & 0xFF; d->answerLength = 2; break;
	case 0x73: d->tec = (short)le16(b + 1); break;
	case 0xFE: status(d); break;
	}
}

#define NATIVE(name) JNICALL Java_com_ralvadex_joedriver_usbinterface_USBInterface_NatUSB##name

JNIEXPORT jint NATIVE(GetNumberOfMatchingDevices)(JNIEnv *env, jobject self, jint vendor, jint product, jintArray types) {
	int found = 0, room = types ? (*env)->GetArrayLength(env, types) : 0;
	if (!loaded) load();
	for (int i = 0; i < deviceCount; i++) {
		if (vendor != VENDOR || devices[i].product != product) continue;
		if (found < room) {
			jint t = product;
			(*env)->SetIntArrayRegion(env, types, found, 1, &t);
		}
		found++;
	}
	return found;
}

JNIEXPORT jint NATIVE(OpenDevice)(JNIEnv *env, jobject self, jint vendor, jint product, jint index) {
	if (!loaded) load();
	if (vendor != VENDOR || index < 0 || nextHandle >= MAX_HANDLES) return -1;
	for (int i = 0; i < deviceCount; i++) {
		if (devices[i].product != product || index-- > 0) continue;
		if (!devices[i].frameLength) makeFrame(&devices[i]);
		handles[nextHandle] = i + 1;
		return nextHandle++;
	}
	return -1;
}

JNIEXPORT jint NATIVE(CloseDevice)(JNIEnv *env, jobject self, jint handle) {
	if (!device(handle)) return -1;
	handles[handle] = 0;
	return 0;
}

JNIEXPORT jint NATIVE(BulkIn)(JNIEnv *env, jobject self, jint handle, jint pipe, jbyteArray data, jint size, jint max) {
	Device *d = device(handle);
	const unsigned char *src = NULL;
	int length = 0;
	if (!d) return -1;
	if (pipe == 3) {
		src = d->answer;
		length = d->answerLength;
	} else if (pipe == 1 || pipe == 2) {
		int split = (d->product == 0x1022 || d->product == 0x1012) && d->speed == 480;
		src = d->frame;
		length = d->frameLength;
		if (split && pipe == 2) length = 2048;
		else if (split) { src += 2048; length -= 2048; }
		else if (pipe == 2) length = 0;
	}
	if (length > size) length = size;
	if (length > (*env)->GetArrayLength(env, data)) length = (*env)->GetArrayLength(env, data);
	if (length > 0) (*env)->SetByteArrayRegion(env, data, 0, length, (const jbyte *)src);
	return length;
}

JNIEXPORT jint NATIVE(BulkOut)(JNIEnv *env, jobject self, jint handle, jint pipe, jbyteArray data, jint size, jint max) {
	Device *d = device(handle);
	unsigned char b[128] = {0};
	int n = size;
	if (!d) return -1;
	if (n > (*env)->GetArrayLength(env, data)) n = (*env)->GetArrayLength(env, data);
	if (n > (int)sizeof b) n = sizeof b;
	if (n > 0) (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
	if (pipe == 0 && n > 0) command(d, b, n);
	return size;
}

JNIEXPORT jint NATIVE(ResetPipe)(JNIEnv *env, jobject self, jint handle, jint pipe) {
	return device(handle) ? 0 : -1;
}

JNIEXPORT jint NATIVE(AbortPipe)(JNIEnv *env, jobject self, jint handle, jint pipe) {
	return device(handle) ? 0 : -1;
}

static jint shorts(JNIEnv *env, jshortArray data, const jshort *values, int n) {
	if ((*env)->GetArrayLength(env, data) < n) n = (*env)->GetArrayLength(env, data);
	(*env)->SetShortArrayRegion(env, data, 0, n, values);
	return 0;
}

JNIEXPORT jint NATIVE(GetConfigurationDescriptor)(JNIEnv *env, jobject self, jint handle, jint config, jshortArray data) {
	jshort values[8] = {9, 2, 9 + 9 + 4 * 7, 1, 1, 0, 0x80, 50};
	return device(handle) ? shorts(env, data, values, 8) : -1;
}

JNIEXPORT jint NATIVE(GetDeviceDescriptor)(JNIEnv *env, jobject self, jint handle, jshortArray data) {
	Device *d = device(handle);
	if (!d) return -1;
	jshort values[14] = {18, 1, 0x0200, 0xFF, 0, 0, 64, VENDOR, (jshort)d->product, 0x0100, 0, 1, 0, 1};
	return shorts(env, data, values, 14);
}

JNIEXPORT jint NATIVE(GetInterfaceDescriptor)(JNIEnv *env, jobject self, jint handle, jbyteArray data) {
	jbyte values[9] = {9, 4, 0, 0, 4, (jbyte)0xFF, 0, 0, 0};
	int n = (*env)->GetArrayLength(env, data) < 9 ? (*env)->GetArrayLength(env, data) : 9;
	if (!device(handle)) return -1;
	(*env)->SetByteArrayRegion(env, data, 0, n, values);
	return 0;
}

JNIEXPORT jint NATIVE(GetEndpointDescriptor)(JNIEnv *env, jobject self, jint handle, jint pipe, jshortArray data) {
	static const jshort address[4] = {0x01, 0x82, 0x86, 0x81};
	Device *d = device(handle);
	if (!d || pipe < 0 || pipe > 3) return -1;
	jshort values[6] = {7, 5, address[pipe], 2, (jshort)(d->speed == 480 ? 512 : 64), 0};
	return shorts(env, data, values, 6);
}

JNIEXPORT jstring NATIVE(GetStringDescriptor)(JNIEnv *env, jobject self, jint handle, jint index) {
	Device *d = device(handle);
	return (*env)->NewStringUTF(env, d && index == 1 ? d->firmware : "");
}
