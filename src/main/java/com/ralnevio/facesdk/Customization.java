package com.ralnevio.facesdk;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

import model.SdkState;

/**
 * The host's customisation of the SDK's screens, which they observe: the look, and the JSON of
 * the custom layouts above and below the camera.
 */
public final class Customization {
    private final MutableLiveData<SdkState> uiConfiguration = new MutableLiveData<>(new SdkState());
    private final MutableLiveData<JSONObject> customizationData = new MutableLiveData<>();

    public MutableLiveData<SdkState> getUiConfiguration() {
        return uiConfiguration;
    }

    public MutableLiveData<JSONObject> getCustomizationData() {
        return customizationData;
    }
}
