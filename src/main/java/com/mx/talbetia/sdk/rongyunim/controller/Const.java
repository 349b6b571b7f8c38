/*
 * Declares an empty public class with no fields or methods.
 */
package com.mx.talbetia.sdk.rongyunim.controller;

public class Const {
}
