package api.service;

/**
 * Commands of the core engine.
 */
public enum CoreCommand {
    SetLicense,
    Process,
    StartNewSession,
    AddDataToPackage,
    FinalizePackage
}
