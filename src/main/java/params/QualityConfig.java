package params;

import enums.QualityName;

/**
 * One quality check of a detect request, with the range the service would use and an optional
 * range of the caller's own.
 */
public class QualityConfig {
    private final QualityName name;
    private final QualityRange defaultRange;
    private final QualityRange customRange;

    public QualityConfig(QualityName name, QualityRange defaultRange, QualityRange customRange) {
        this.name = name;
        this.defaultRange = defaultRange;
        this.customRange = customRange;
    }

    public QualityName getName() {
        return name;
    }

    public QualityRange getDefaultRange() {
        return defaultRange;
    }

    public QualityRange getCustomRange() {
        return customRange;
    }
}
