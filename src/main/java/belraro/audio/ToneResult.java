/*
 * Holds one tone result as an immutable value: an index, an ear and a dB level, with equality and
 * hashing over all three.
 */
package belraro.audio;

import kotlin.jvm.internal.Intrinsics;

public final class ToneResult {

    public final int index;
    public final ToneGenerator.Ear ear;
    public final double db;

    public ToneResult(int index, ToneGenerator.Ear ear, double db) {
        Intrinsics.checkNotNullParameter(ear, "ear");
        this.index = index;
        this.ear = ear;
        this.db = db;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ToneResult) {
                ToneResult toneResult = (ToneResult) other;
                // db is compared with Double.compare, so two NaN levels count as equal and 0.0
                // differs from -0.0.
                if (!(index == toneResult.index) || ear != toneResult.ear || Double.compare(db, toneResult.db) != 0) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as (index * 31 + ear hash) * 31 + db hash. Double.hashCode agrees
        // with Double.compare on equality, so equal results get equal hashes.
        int hashCode = index * 31;
        int earHash = ear != null ? ear.hashCode() : 0;
        return ((hashCode + earHash) * 31) + Double.hashCode(db);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ToneResult(index=");
        builder.append(index);
        builder.append(", ear=");
        builder.append(ear);
        builder.append(", db=");
        builder.append(db);
        builder.append(")");
        return builder.toString();
    }

}
