/*
 * Holds a volume and a frequency for each of the left and right sides, and compares by value.
 */
package app.lorranor;

/**
 * Immutable. DefaultLorranorStore serializes it with Gson by field name, so renaming a field
 * changes the stored JSON.
 */
public final class Lorranor {
    public final int leftVolume;
    public final double leftFrequency;
    public final int rightVolume;
    public final double rightFrequency;
    
    public Lorranor(int leftVolume, double leftFrequency, int rightVolume, double rightFrequency) {
        this.leftVolume = leftVolume;
        this.leftFrequency = leftFrequency;
        this.rightVolume = rightVolume;
        this.rightFrequency = rightFrequency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lorranor)) return false;
        Lorranor that = (Lorranor) o;
        // Using Double.compare makes NaN equal to NaN and 0.0 different from -0.0. This matches
        // hashCode, which hashes the same bit patterns.
        return leftVolume == that.leftVolume &&
                Double.compare(that.leftFrequency, leftFrequency) == 0 &&
                rightVolume == that.rightVolume &&
                Double.compare(that.rightFrequency, rightFrequency) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp = Double.doubleToLongBits(leftFrequency);
        // Fields are folded in the order leftVolume, leftFrequency, rightVolume, rightFrequency,
        // each as 31 * result + field.
        result = leftVolume;
        // The 64-bit pattern is folded to 32 bits by XOR-ing its high and low halves; bits
        // 0x0000000100000002 give 1 ^ 2 = 3.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + rightVolume;
        temp = Double.doubleToLongBits(rightFrequency);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Lorranor(leftV=" + leftVolume + ", leftF=" + leftFrequency + ", rightV=" + rightVolume +
                ", rightF=" + rightFrequency + ")";
    }
}
