/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.listener;

public class NetWorkListener {
}
