/*
 * A single shared Kotlin function object that adds the two integers of a pair. For example, (3, 4)
 * gives 7.
 */
package app.subscribe;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PairSumFunction extends Lambda<Integer> implements Function1<Pair<? extends Integer, ? extends Integer>, Integer> {

    public static final PairSumFunction instance = new PairSumFunction();

    public PairSumFunction() {
        super(1);
    }

    @Override
    public Integer invoke(Pair<? extends Integer, ? extends Integer> it) {
        // Unboxing throws on a null component. Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE.
        return it.getFirst().intValue() + it.getSecond().intValue();
    }
}
