// Stand-in for the desugar runtime of a desugared Android build: hands on to Throwable.printStackTrace.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }

    public static void printStackTrace(Throwable t, PrintWriter writer) {
        t.printStackTrace(writer);
    }
}
