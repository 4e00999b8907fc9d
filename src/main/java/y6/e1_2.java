package y6;

import java.util.concurrent.CancellationException;

/**
 * Each method passes its arguments unchanged to the same-named method of f1_2 and returns its
 * result.
 */
public final class e1_2 {
    public static final q_2 a(b1_2 job) {
        return f1_2.a(job);
    }

    public static q_2 b(b1_2 job, int mask, Object handler) {
        return f1_2.b(job, mask, handler);
    }

    public static final void c(i6.g_2 context, CancellationException cause) {
        f1_2.c(context, cause);
    }

    public static void d(i6.g_2 context, CancellationException cause, int mask, Object handler) {
        f1_2.d(context, cause, mask, handler);
    }

    public static final void e(i6.g_2 context) {
        f1_2.e(context);
    }

    public static final void f(b1_2 job) {
        f1_2.f(job);
    }
}
