/*
 * JUnit 3 test case that declares no test methods.
 */
package com.mx.talbetia.sdk.qiniuplay;

import junit.framework.TestCase;

public class PLVideoTextureActivityTest extends TestCase {
}
