/*
 * Maps a pair of integers (a, b) to (a + b, b + 2). For example, (3, 4) becomes (7, 6), and
 * applying it again gives (13, 8). It is a singleton Kotlin function object.
 */
package app.subscribe;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PairShiftMapper extends Lambda<Pair<? extends Integer, ? extends Integer>> implements Function1<Pair<? extends Integer, ? extends Integer>, Pair<? extends Integer, ? extends Integer>> {

    public static final PairShiftMapper instance = new PairShiftMapper();

    public PairShiftMapper() {
        // The argument 1 tells Kotlin's Lambda base class that this function takes one parameter.
        super(1);
    }

    @Override
    public Pair<? extends Integer, ? extends Integer> invoke(Pair<? extends Integer, ? extends Integer> it) {
        // Both components are unboxed, so a pair holding a null throws NullPointerException. The
        // sum a + b wraps on int overflow.
        return new Pair<Integer, Integer>(it.getFirst().intValue() + it.getSecond().intValue(), it.getSecond().intValue() + 2);
    }
}
