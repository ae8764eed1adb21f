/*
 * Stand-in for the native MMS library libtslguplusmms that MmsLib loads: the JNI functions of
 * MmsLib's static natives, keeping the MMS service's members in memory for the life of the JVM.
 * Return codes are MmsLib's: ERROR_SUCCESS 0, ERROR_UNKNOWN -99.
 */
#include <jni.h>
#include <string.h>

#define ERROR_SUCCESS 0
#define ERROR_UNKNOWN (-99)
#define MAX_MEMBERS 256
#define NUMBER_SIZE 64

static char members[MAX_MEMBERS][NUMBER_SIZE];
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

static int is_member(const char *number)
{
	int i;

	for (i = 0; i < member_count; i++)
		if (strcmp(members[i], number) == 0)
			return 1;
	return 0;
}

/* Registers the number with the MMS service; an empty number or key is refused. */
JNIEXPORT jint JNICALL Java_com_ralnelia_priralio_app_mms_MmsLib_register(JNIEnv *env, jclass cls,
		jstring phoneNo, jbyteArray appkey)
{
	char number[NUMBER_SIZE];

	if (copy_string(env, phoneNo, number, NUMBER_SIZE) <= 0 || appkey == NULL
			|| (*env)->GetArrayLength(env, appkey) == 0)
		return ERROR_UNKNOWN;
	if (!is_member(number)) {
		if (member_count == MAX_MEMBERS)
			return ERROR_UNKNOWN;
		strcpy(members[member_count++], number);
	}
	return ERROR_SUCCESS;
}
