/*
 * Holds a capture screen's settings as a mutable bean whose setters return the same instance, so
 * calls can be chained from the no-argument constructor. It travels inside an Intent through
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: the camera id, then the orientation count (-1 for null) and its ordinals, then the four
 * visibility flags as 1 or 0, and last the UI fragment class name or null.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import enums.Orientation;
import ui.UiFragment;

/**
 * How a capture screen runs, given in its Intent's extra "configuration".
 */
public class FaceConfiguration implements Parcelable {
    /**
     * Android uses this Creator to rebuild an instance from a Parcel, and createFromParcel hands
     * the work to the Parcel constructor.
     */
    public static final Creator<FaceConfiguration> CREATOR = new Creator<FaceConfiguration>() {
        @Override
        public FaceConfiguration createFromParcel(Parcel in) {
            return new FaceConfiguration(in);
        }

        @Override
        public FaceConfiguration[] newArray(int size) {
            return new FaceConfiguration[size];
        }
    };

    private int cameraId = -1;
    private Orientation[] orientations;
    private boolean infoVisible = true;
    private boolean overlayVisible = true;
    private boolean bottomVisible = true;
    private boolean topBarVisible = true;
    private Class<? extends UiFragment> uiFragmentClass;

    public FaceConfiguration() {
    }

    @SuppressWarnings("unchecked")
    protected FaceConfiguration(Parcel in) {
        cameraId = in.readInt();
        // A count of -1 marks a null array, so orientations stays null. A count of zero gives an
        // empty array.
        int count = in.readInt();
        if (count >= 0) {
            orientations = new Orientation[count];
            for (int i = 0; i < count; i++) {
                // Orientations travel as ordinals, so writer and reader must see the same constant
                // order in Orientation; ordinal 2 reads back as the third constant.
                orientations[i] = Orientation.values()[in.readInt()];
            }
        }
        infoVisible = in.readInt() == 1;
        overlayVisible = in.readInt() == 1;
        bottomVisible = in.readInt() == 1;
        topBarVisible = in.readInt() == 1;
        // The class is rebuilt from its name. A null name, or one that cannot be found, gives
        // null, which the getter treats as the SDK's own controls.
        uiFragmentClass = (Class<? extends UiFragment>) classOf(in.readString());
    }

    protected static Class<?> classOf(String name) {
        try {
            // A null name returns before Class.forName is called, since Class.forName would throw
            // on null.
            return name == null ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cameraId);
        out.writeInt(orientations == null ? -1 : orientations.length);
        for (int i = 0; orientations != null && i < orientations.length; i++) {
            out.writeInt(orientations[i].ordinal());
        }
        out.writeInt(infoVisible ? 1 : 0);
        out.writeInt(overlayVisible ? 1 : 0);
        out.writeInt(bottomVisible ? 1 : 0);
        out.writeInt(topBarVisible ? 1 : 0);
        // Only the class name is written, so the receiving side must be able to load that class by
        // name.
        out.writeString(uiFragmentClass == null ? null : uiFragmentClass.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The camera to use; -1 (the default) for the first front camera.
     */
    public int getCameraId() {
        return cameraId;
    }

    public FaceConfiguration setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    /**
     * The orientations the screen may take; none means portrait.
     */
    public Orientation[] getOrientations() {
        return orientations;
    }

    public FaceConfiguration setOrientations(Orientation... orientations) {
        this.orientations = orientations;
        return this;
    }

    public boolean isInfoVisible() {
        return infoVisible;
    }

    public FaceConfiguration setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
        return this;
    }

    /**
     * Whether the light control shows.
     */
    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public FaceConfiguration setOverlayVisible(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
        return this;
    }

    public boolean isBottomVisible() {
        return bottomVisible;
    }

    public FaceConfiguration setBottomVisible(boolean bottomVisible) {
        this.bottomVisible = bottomVisible;
        return this;
    }

    public boolean isTopBarVisible() {
        return topBarVisible;
    }

    public FaceConfiguration setTopBarVisible(boolean topBarVisible) {
        this.topBarVisible = topBarVisible;
        return this;
    }

    /**
     * The host's own controls over the camera, or null for the SDK's.
     */
    public Class<? extends UiFragment> getUiFragmentClass() {
        return uiFragmentClass;
    }

    public FaceConfiguration setUiFragmentClass(Class<? extends UiFragment> uiFragmentClass) {
        this.uiFragmentClass = uiFragmentClass;
        return this;
    }
}
