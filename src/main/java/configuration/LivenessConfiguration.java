package configuration;

import android.os.Parcel;

import enums.LivenessType;
import enums.ProcessStep;
import enums.RecordingProcess;
import model.FaceConfiguration;
import ui.StatusFragment;

/**
 * How the liveness screen runs, given in its Intent's extra "configuration".
 */
public final class LivenessConfiguration extends FaceConfiguration {
    public static final Creator<LivenessConfiguration> CREATOR = new Creator<LivenessConfiguration>() {
        @Override
        public LivenessConfiguration createFromParcel(Parcel in) {
            return new LivenessConfiguration(in);
        }

        @Override
        public LivenessConfiguration[] newArray(int size) {
            return new LivenessConfiguration[size];
        }
    };

    private ProcessStep[] processSteps = new ProcessStep[0];
    private int attemptsCount;
    private LivenessType livenessType = LivenessType.ACTIVE;
    private String tag;
    private String locale;
    private Class<? extends StatusFragment> statusFragmentClass;
    private RecordingProcess recordingProcess = RecordingProcess.ASYNCHRONOUS_UPLOAD;

    public LivenessConfiguration() {
    }

    @SuppressWarnings("unchecked")
    private LivenessConfiguration(Parcel in) {
        super(in);
        processSteps = new ProcessStep[in.readInt()];
        for (int i = 0; i < processSteps.length; i++) {
            processSteps[i] = ProcessStep.values()[in.readInt()];
        }
        attemptsCount = in.readInt();
        livenessType = LivenessType.values()[in.readInt()];
        tag = in.readString();
        locale = in.readString();
        statusFragmentClass = (Class<? extends StatusFragment>) classOf(in.readString());
        recordingProcess = RecordingProcess.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(processSteps.length);
        for (ProcessStep step : processSteps) {
            out.writeInt(step.ordinal());
        }
        out.writeInt(attemptsCount);
        out.writeInt(livenessType.ordinal());
        out.writeString(tag);
        out.writeString(locale);
        out.writeString(statusFragmentClass == null ? null : statusFragmentClass.getName());
        out.writeInt(recordingProcess.ordinal());
    }

    /**
     * Screens to leave out: ONBOARDING_STEP starts at once, SUCCESS_STEP ends without the success
     * screen.
     */
    public ProcessStep[] getProcessSteps() {
        return processSteps;
    }

    public LivenessConfiguration setProcessSteps(ProcessStep... processSteps) {
        this.processSteps = processSteps;
        return this;
    }

    /**
     * How many checks the user may try; 0 (the default) for no limit.
     */
    public int getAttemptsCount() {
        return attemptsCount;
    }

    public LivenessConfiguration setAttemptsCount(int attemptsCount) {
        this.attemptsCount = attemptsCount;
        return this;
    }

    public LivenessType getLivenessType() {
        return livenessType;
    }

    public LivenessConfiguration setLivenessType(LivenessType livenessType) {
        this.livenessType = livenessType;
        return this;
    }

    /**
     * The caller's tag of the transaction, or null for the service's.
     */
    public String getTag() {
        return tag;
    }

    public LivenessConfiguration setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The language of the screen's texts (a BCP 47 tag), or null for the device's.
     */
    public String getLocale() {
        return locale;
    }

    public LivenessConfiguration setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    /**
     * The host's own status screen, or null for the SDK's.
     */
    public Class<? extends StatusFragment> getStatusFragmentClass() {
        return statusFragmentClass;
    }

    public LivenessConfiguration setStatusFragmentClass(Class<? extends StatusFragment> statusFragmentClass) {
        this.statusFragmentClass = statusFragmentClass;
        return this;
    }

    public RecordingProcess getRecordingProcess() {
        return recordingProcess;
    }

    public LivenessConfiguration setRecordingProcess(RecordingProcess recordingProcess) {
        this.recordingProcess = recordingProcess;
        return this;
    }
}
