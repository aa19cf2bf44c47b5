package api.service;

import android.graphics.RectF;

/**
 * A core answer's body: its status code (StatusMapper's ints), the stage, the target sector, the
 * message with its progress score, current sector and face bounds, and a package's images.
 */
public final class ParsedResponse {
    public int code;
    public ProcessingStage stage;
    public int sectorIndex;
    public SectorList sectors;
    public FaceMessage message;
    public float score;
    public int currentSector;
    public RectF bounds;
    public String[] images;
    public String contentType;
}
