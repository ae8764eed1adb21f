/*
 * Stand-in for the native MMS library libtslguplusmms that MmsLib loads: the JNI functions of
 * MmsLib's static natives, keeping the MMS service's members (number and key) in memory for the
 * life of the JVM. Which numbers have a phone mail is read from a plain file, one number a line in
 * the form MmsLib is given (e.g. 81901234567, '#' starts a comment): its path is compiled in as
 * PHONE_MAIL_FILE (the build passes stubs/mms/phonemail.txt). A picture sent is delivered as a file
 * OUTBOX_DIR/<other>/<n>.<jpg|png|gif> (the build passes target/stubs/mms), n counting from 1.
 * Return codes are MmsLib's: ERROR_SUCCESS 0, ERROR_UNKNOWN -99, and its server answers 0x03 (no
 * phone mail), 0x04 (sender not registered), 0x17 (bad number), 0x19 (bad image).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define ERROR_SUCCESS 0
#define ERROR_UNKNOWN (-99)
#define UNREGISTERED_MAIL 0x03
#define UNREGISTER_PHONE_NO 0x04
#define INVALIDATED_PHONE_NO 0x17
#define INVALIDATED_IMG_TYPE 0x19
#define IMG_TYPE_PNG 0x10001000
#define IMG_TYPE_GIF 0x20002000
#define IMG_TYPE_JPEG 0x40004000
#define MAX_MEMBERS 256
#define NUMBER_SIZE 64
#define KEY_SIZE 64

#ifndef PHONE_MAIL_FILE
#define PHONE_MAIL_FILE "phonemail.txt"
#endif
#ifndef OUTBOX_DIR
#define OUTBOX_DIR "mms"
#endif

static char members[MAX_MEMBERS][NUMBER_SIZE];
static char keys[MAX_MEMBERS][KEY_SIZE];
static int key_lengths[MAX_MEMBERS];
static int member_count;

/* Copies a Java string into buf; returns its length, or -1 for null or too long. */
static int copy_string(JNIEnv *env, jstring value, char *buf, int size)
{
	const char *chars;
	int length;

	if (value == NULL)
		return -1;
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	length = strlen(chars);
	if (length < size)
		strcpy(buf, chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return length < size ? length : -1;
}

/* Copies a key into buf; returns its length, or -1 for null, empty or too long. */
static int copy_key(JNIEnv *env, jbyteArray key, char *buf)
{
	int length;

	if (key == NULL)
		return -1;
	length = (*env)->GetArrayLength(env, key);
	if (length == 0 || length > KEY_SIZE)
		return -1;
	(*env)->GetByteArrayRegion(env, key, 0, length, (jbyte *) buf);
	return length;
}

static int find_member(const char *number)
{
	int i;

	for (i = 0; i < member_count; i++)
		if (strcmp(members[i], number) == 0)
			return i;
	return -1;
}

/* The sender is a member whose key is the one it registered with. */
static int is_sender(JNIEnv *env, jstring me, jbyteArray key)
{
	char number[NUMBER_SIZE], buf[KEY_SIZE];
	int member, length;

	if (copy_string(env, me, number, NUMBER_SIZE) <= 0 || (length = copy_key(env, key, buf)) < 0)
		return 0;
	member = find_member(number);
	return member >= 0 && key_lengths[member] == length && memcmp(keys[member], buf, length) == 0;
}

/* A number as the service takes it: country code and number, 8 to 15 digits. */
static int copy_number(JNIEnv *env, jstring other, char *number)
{
	int length = copy_string(env, other, number, NUMBER_SIZE), i;

	if (length < 8 || length > 15)
		return 0;
	for (i = 0; i < length; i++)
		if (number[i] < '0' || number[i] > '9')
			return 0;
	return 1;
}

static int has_phone_mail(const char *number)
{
	char line[256];
	FILE *file = fopen(PHONE_MAIL_FILE, "r");
	int found = 0;

	if (file == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, file) != NULL) {
		line[strcspn(line, "# \t\r\n")] = '\0';
		found = strcmp(line, number) == 0;
	}
	fclose(file);
	return found;
}

/* Registers the number with the MMS service under its key; an empty number or key is refused. */
JNIEXPORT jint JNICALL Java_com_ralnelia_priralio_app_mms_MmsLib_register(JNIEnv *env, jclass cls,
		jstring phoneNo, jbyteArray appkey)
{
	char number[NUMBER_SIZE], key[KEY_SIZE];
	int member, length;

	if (copy_string(env, phoneNo, number, NUMBER_SIZE) <= 0 || (length = copy_key(env, appkey, key)) < 0)
		return ERROR_UNKNOWN;
	member = find_member(number);
	if (member < 0) {
		if (member_count == MAX_MEMBERS)
			return ERROR_UNKNOWN;
		member = member_count++;
		strcpy(members[member], number);
	}
	memcpy(keys[member], key, length);
	key_lengths[member] = length;
	return ERROR_SUCCESS;
}

/* 0 when the other number has a phone mail, for a registered sender. */
JNIEXPORT jint JNICALL Java_com_ralnelia_priralio_app_mms_MmsLib_checkPhoneMail(JNIEnv *env, jclass cls,
		jstring me, jbyteArray meAppKey, jstring other)
{
	char number[NUMBER_SIZE];

	if (!is_sender(env, me, meAppKey))
		return UNREGISTER_PHONE_NO;
	if (!copy_number(env, other, number))
		return INVALIDATED_PHONE_NO;
	return has_phone_mail(number) ? ERROR_SUCCESS : UNREGISTERED_MAIL;
}

/* Delivers the picture of a registered sender for the other number: the next file of its folder. */
JNIEXPORT jint JNICALL Java_com_ralnelia_priralio_app_mms_MmsLib_sendMms(JNIEnv *env, jclass cls,
		jstring me, jbyteArray meAppKey, jstring other, jbyteArray imgBody, jint imgType)
{
	char number[NUMBER_SIZE], path[512];
	unsigned char head[8];
	const char *extension;
	jbyte *bytes;
	jsize length;
	FILE *file;
	int n, written;

	if (!is_sender(env, me, meAppKey))
		return UNREGISTER_PHONE_NO;
	if (!copy_number(env, other, number))
		return INVALIDATED_PHONE_NO;
	if (imgBody == NULL || (length = (*env)->GetArrayLength(env, imgBody)) < (jsize) sizeof head)
		return INVALIDATED_IMG_TYPE;
	(*env)->GetByteArrayRegion(env, imgBody, 0, sizeof head, (jbyte *) head);
	if (imgType == IMG_TYPE_JPEG && head[0] == 0xFF && head[1] == 0xD8)
		extension = "jpg";
	else if (imgType == IMG_TYPE_PNG && memcmp(head, "\x89PNG", 4) == 0)
		extension = "png";
	else if (imgType == IMG_TYPE_GIF && memcmp(head, "GIF8", 4) == 0)
		extension = "gif";
	else
		return INVALIDATED_IMG_TYPE;

	mkdir(OUTBOX_DIR, 0755);
	snprintf(path, sizeof path, "%s/%s", OUTBOX_DIR, number);
	mkdir(path, 0755);
	for (n = 1;; n++) {
		snprintf(path, sizeof path, "%s/%s/%d.%s", OUTBOX_DIR, number, n, extension);
		if (access(path, F_OK) != 0)
			break;
	}
	file = fopen(path, "wb");
	if (file == NULL)
		return ERROR_UNKNOWN;
	bytes = (*env)->GetByteArrayElements(env, imgBody, NULL);
	written = fwrite(bytes, 1, length, file) == (size_t) length;
	(*env)->ReleaseByteArrayElements(env, imgBody, bytes, JNI_ABORT);
	if (fclose(file) != 0 || !written)
		return ERROR_UNKNOWN;
	return ERROR_SUCCESS;
}
