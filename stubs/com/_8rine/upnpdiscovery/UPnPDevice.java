// Small working replacement for the UPnP discovery library, which no registry here serves:
// a device found by UPnPDiscovery, with the names read from its description XML.
package com._8rine.upnpdiscovery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPnPDevice {
    private final String hostAddress;
    private final String friendlyName;
    private final String modelName;

    UPnPDevice(String hostAddress, String location) throws IOException {
        this.hostAddress = hostAddress;
        String description;
        try (InputStream in = new URL(location).openStream()) {
            description = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        friendlyName = element(description, "friendlyName");
        modelName = element(description, "modelName");
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }
}
