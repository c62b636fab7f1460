/*
 * Declares an empty public class with no fields or methods.
 */
package com.torbelia.app.tasks.http;

public class BindAliPayHttpHelper {
}
