package api.service;

/**
 * A request to the face service: its numeric type, the name it concerns, a JSON body and two
 * numbers; fields that a type does not use stay unset.
 */
public final class CoreRequest {
    int type;
    String name;
    String body;
    int value;
    int extra;
}
