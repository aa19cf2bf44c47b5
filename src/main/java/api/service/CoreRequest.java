package api.service;

/**
 * A request to the face service: its numeric type, the name it concerns, a body (JSON text, or a
 * data object that gives it) and two numbers; fields that a type does not use stay unset.
 */
public final class CoreRequest {
    int type;
    String name;
    Object body;
    int value;
    int extra;
}
