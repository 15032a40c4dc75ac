/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvevik.lecture.utils;

public class DeviceUtils {

}
