/*
 * Stand-in for the USB driver library OUSB (libOUSB.so) that RalreVan.MacUSBDriver loads: its
 * native methods, each forwarding the call to the static method of the same name of the Java
 * simulated USB bus usbsim.SimUSBBus (stubs/usbsim). The build compiles it with gcc into
 * ${build.dir}/native; java.library.path must name that folder.
 */
#include <jni.h>

static jclass bus(JNIEnv *env)
{
	static jclass cls = NULL;
	if (cls == NULL) {
		jclass local = (*env)->FindClass(env, "usbsim/SimUSBBus");
		if (local == NULL)
			return NULL;
		cls = (jclass) (*env)->NewGlobalRef(env, local);
		(*env)->DeleteLocalRef(env, local);
	}
	return cls;
}

static jmethodID method(JNIEnv *env, const char *name, const char *sig)
{
	jclass cls = bus(env);
	return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

JNIEXPORT jshort JNICALL Java_RalreVan_MacUSBDriver_init(JNIEnv *env, jobject self, jint level)
{
	jmethodID m = method(env, "init", "(Ljava/lang/Object;I)S");
	return m == NULL ? -1 : (*env)->CallStaticShortMethod(env, bus(env), m, self, level);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_getDeviceCount(JNIEnv *env, jobject self)
{
	jmethodID m = method(env, "getDeviceCount", "()I");
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, bus(env), m);
}

static jstring text(JNIEnv *env, const char *name, jshort index)
{
	jmethodID m = method(env, name, "(S)Ljava/lang/String;");
	return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, bus(env), m, index);
}

static jint number(JNIEnv *env, const char *name, jshort index)
{
	jmethodID m = method(env, name, "(S)I");
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, bus(env), m, index);
}

JNIEXPORT jstring JNICALL Java_RalreVan_MacUSBDriver_getDescription(JNIEnv *env, jobject self, jshort index)
{
	return text(env, "getDescription", index);
}

JNIEXPORT jstring JNICALL Java_RalreVan_MacUSBDriver_getVendorName(JNIEnv *env, jobject self, jshort index)
{
	return text(env, "getVendorName", index);
}

JNIEXPORT jstring JNICALL Java_RalreVan_MacUSBDriver_getSerialNumber(JNIEnv *env, jobject self, jshort index)
{
	return text(env, "getSerialNumber", index);
}

JNIEXPORT jstring JNICALL Java_RalreVan_MacUSBDriver_getModelNumber(JNIEnv *env, jobject self, jshort index)
{
	return text(env, "getModelNumber", index);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_getPID(JNIEnv *env, jobject self, jshort index)
{
	return number(env, "getPID", index);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_getLocationID(JNIEnv *env, jobject self, jshort index)
{
	return number(env, "getLocationID", index);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_getVersionNumber(JNIEnv *env, jobject self, jshort index)
{
	return number(env, "getVersionNumber", index);
}

JNIEXPORT jshort JNICALL Java_RalreVan_MacUSBDriver_findDeviceWithLocationID(JNIEnv *env, jobject self, jint location)
{
	jmethodID m = method(env, "findDeviceWithLocationID", "(I)S");
	return m == NULL ? -1 : (*env)->CallStaticShortMethod(env, bus(env), m, location);
}

JNIEXPORT jshort JNICALL Java_RalreVan_MacUSBDriver_open(JNIEnv *env, jobject self, jint location)
{
	jmethodID m = method(env, "open", "(I)S");
	return m == NULL ? -1 : (*env)->CallStaticShortMethod(env, bus(env), m, location);
}

JNIEXPORT jshort JNICALL Java_RalreVan_MacUSBDriver_close(JNIEnv *env, jobject self, jint location)
{
	jmethodID m = method(env, "close", "(I)S");
	return m == NULL ? -1 : (*env)->CallStaticShortMethod(env, bus(env), m, location);
}

static jint execute(JNIEnv *env, jint location, jbyteArray cmd, jbyteArray resp, jint timeout)
{
	jmethodID m = method(env, "executeCommand", "(I[B[BI)I");
	return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, bus(env), m, location, cmd, resp, timeout);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_executeCommand(JNIEnv *env, jobject self, jint location,
		jbyteArray cmd, jbyteArray resp, jshort timeout)
{
	return execute(env, location, cmd, resp, timeout);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_executeCommand2(JNIEnv *env, jobject self, jint location,
		jbyteArray cmd, jbyteArray resp, jshort timeout)
{
	return execute(env, location, cmd, resp, timeout);
}

JNIEXPORT jint JNICALL Java_RalreVan_MacUSBDriver_executeCommand3(JNIEnv *env, jobject self, jint location,
		jbyteArray cmd, jbyteArray resp, jint timeout)
{
	return execute(env, location, cmd, resp, timeout);
}
