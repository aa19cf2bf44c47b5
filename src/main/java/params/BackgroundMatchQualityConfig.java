package params;

import enums.QualityName;

/**
 * A quality check of how well the background matches the given color (ARGB).
 */
public final class BackgroundMatchQualityConfig extends QualityConfig {
    private final Integer color;

    public BackgroundMatchQualityConfig(QualityName name, QualityRange defaultRange, QualityRange customRange, Integer color) {
        super(name, defaultRange, customRange);
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
