/*
 * Holds an empty nested permission class and a public constructor.
 */
package com.cyvorio.en;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
    }
}
