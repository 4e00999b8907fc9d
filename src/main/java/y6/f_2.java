package y6;

/**
 * Each method passes its arguments unchanged to the same-named method of g_2 and returns its
 * result.
 */
public final class f_2 {
    public static final b1_2 a(b0_2 scope, i6.g_2 context, kotlinx.coroutines.d_2 start,
            p6.p_2<? super b0_2, ? super i6.d_2<? super f6.p_2>, ? extends Object> block) {
        return g_2.a(scope, context, start, block);
    }

    public static b1_2 b(b0_2 scope, i6.g_2 context, kotlinx.coroutines.d_2 start, p6.p_2 block, int mask, Object handler) {
        return g_2.b(scope, context, start, block, mask, handler);
    }

    public static final <T> Object c(i6.g_2 context, p6.p_2<? super b0_2, ? super i6.d_2<? super T>, ? extends Object> block,
            i6.d_2<? super T> continuation) {
        return g_2.c(context, block, continuation);
    }
}
