package com.veldanix.promotion;

import com.google.gson.Gson;
import com.veldanix.promotion.Dto.PopUpWindowDto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Maps the policies JSON to and from PopUpWindowDto, and loads it from the Veldanix server.
 */
public class JSONLoader {

    /**
     * Java system property holding the Veldanix server's base URL, ending with a slash.
     */
    public static final String SERVER_URL_PROPERTY = "veldanix.server.url";
    private static final String DEFAULT_SERVER_URL = "http://veldanix.invalid/";
    private static final String POLICIES_PATH = "policies.json";

    /**
     * Shown when no policies could be loaded.
     */
    private static final String DEFAULT_POLICIES = "{\"IsFirstPopUpAvailable\":true,"
            + "\"Header\":\"Your privacy\","
            + "\"Description\":\"We use your data to show you promotions for our other games.\","
            + "\"ActionText\":\"Play\","
            + "\"ClickableLinks\":[],"
            + "\"ToggleDto\":[{\"Description\":\"Show me promotions\",\"DefaultValue\":true}]}";

    private final Gson gson = new Gson();

    static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public PopUpWindowDto getModelFromJson(String json) {
        return gson.fromJson(json, PopUpWindowDto.class);
    }

    public String getJsonFromModel(PopUpWindowDto popUpWindowDto) {
        return gson.toJson(popUpWindowDto);
    }

    /**
     * Blocks while it downloads; throws when the server can't be reached or gives no policies.
     */
    public PopUpWindowDto loadFromVeldanixServer() throws IOException {
        String json = new String(Utils.download(getServerUrl() + POLICIES_PATH), StandardCharsets.UTF_8);
        PopUpWindowDto popUpWindowDto = getModelFromJson(json);
        if (popUpWindowDto == null) {
            throw new IOException("Empty policies");
        }
        return popUpWindowDto;
    }

    public PopUpWindowDto getDefaultPopUpWindowDto() {
        return getModelFromJson(DEFAULT_POLICIES);
    }
}
