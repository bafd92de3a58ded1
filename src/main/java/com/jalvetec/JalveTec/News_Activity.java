/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.jalvetec.JalveTec;

public class News_Activity {
}
