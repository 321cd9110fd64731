/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltezo.supershow.main;

public class AccessActivity {
}
