package com.alralor.scene;

import static org.junit.Assume.assumeTrue;

/** libGDX 0.9.9's native library for the JVM exists for x86 and x86-64 Linux only. */
final class GameAssume {
    static void nativeLibraries() {
        String arch = System.getProperty("os.arch");
        assumeTrue("libGDX 0.9.9 has no native library for " + arch + ": this test needs an x86-64 machine",
                arch.equals("amd64") || arch.equals("x86_64"));
    }
}
