/*
 * Immutable lower and upper bounds of a quality check; either bound may be null.
 */
package params;

public final class QualityRange {
    private final Double min;
    private final Double max;

    public QualityRange(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
