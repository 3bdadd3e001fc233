/*
 * Keeps one SlashDocContext per thread; get returns an empty Optional when nothing was set on the
 * current thread, and each set should be paired with a remove.
 */
package site.cymerex.slashdocstarter.context;

import java.util.Optional;

/**
 * 持有当前线程的 SlashDocContext
 */
public final class SlashDocContextThreadLocal {

    private static final ThreadLocal<SlashDocContext> CONTEXT = new ThreadLocal<>();

    private SlashDocContextThreadLocal() {
    }

    public static Optional<SlashDocContext> get() {
        return Optional.ofNullable(CONTEXT.get());
    }

    public static void set(SlashDocContext context) {
        CONTEXT.set(context);
    }

    public static void remove() {
        CONTEXT.remove();
    }
}
