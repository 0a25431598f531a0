/*
 * Declares an empty class with no members or behavior.
 */
package com.pelrotia.publicwelfare.runnable;

public class CheckUpdateBookRunnable {

}
