/*
 * Prints a start marker with the given class name to standard output.
 */
package com.lanlabex.gh_everyware;

public class Logging {

    public static void Start(String className) {
        System.out.println("CLASS STARTED | " + className);
    }

}
