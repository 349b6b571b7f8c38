/*
 * Declares a utility class that has no fields or methods.
 */
package com.mx.talbetia.lord.common.util;

public class HttpUtils {
}
