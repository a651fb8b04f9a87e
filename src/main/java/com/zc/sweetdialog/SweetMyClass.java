/*
 * Declares an empty public class with no fields or methods.
 */
package com.zc.sweetdialog;

public class SweetMyClass {
}
