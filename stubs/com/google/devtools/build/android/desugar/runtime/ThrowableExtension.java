// 替身: desugar 运行时的 ThrowableExtension, 只有本工程调用的 printStackTrace
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
