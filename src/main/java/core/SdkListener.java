package core;

/**
 * A caller's hook on the SDK's texts: it may give its own text for a string resource.
 */
public interface SdkListener {
    /**
     * @return the caller's text for the string resource, or null to keep the SDK's own
     */
    String getLocalizedString(int stringId);
}
