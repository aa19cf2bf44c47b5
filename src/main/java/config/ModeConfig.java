package config;

import model.ProcessingMode;

/**
 * The processing mode a session is made for.
 */
public final class ModeConfig {
    private final ProcessingMode processingMode;

    public ModeConfig(ProcessingMode processingMode) {
        this.processingMode = processingMode;
    }

    public ProcessingMode getProcessingMode() {
        return processingMode;
    }
}
