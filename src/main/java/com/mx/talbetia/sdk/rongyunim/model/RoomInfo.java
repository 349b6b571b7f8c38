/*
 * Declares an empty model class with no fields or methods.
 */
package com.mx.talbetia.sdk.rongyunim.model;

public class RoomInfo {
}
