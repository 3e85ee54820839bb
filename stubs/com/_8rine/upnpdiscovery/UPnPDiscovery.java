// Small working replacement for the UPnP discovery library, which no registry here serves,
// written from its callers: an SSDP M-SEARCH over UDP, the answers gathered for a few seconds
// off the main thread, each new device's description read, the listener called on the main
// thread. The system property upnpdiscovery.address points the search at another address
// than the SSDP multicast group (127.0.0.1, say).
package com._8rine.upnpdiscovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPnPDiscovery {
    private static final int PORT = 1900;
    private static final long SEARCH_MILLIS = 3000;
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");

    public interface OnDiscoveryListener {
        void OnStart();

        void OnFoundNewDevice(UPnPDevice device);

        void OnFinish(HashSet<UPnPDevice> devices);

        void OnError(Exception e);
    }

    public static void discoveryDevices(Context context, final OnDiscoveryListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String address = System.getProperty("upnpdiscovery.address", "239.255.255.250");
        listener.OnStart();
        new Thread(() -> {
            HashSet<UPnPDevice> devices = new HashSet<>();
            HashSet<String> locations = new HashSet<>();
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + ":" + PORT
                        + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: ssdp:all\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(address), PORT));
                long end = System.currentTimeMillis() + SEARCH_MILLIS;
                for (long left = SEARCH_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
                    DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
                    socket.setSoTimeout((int) left);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    Matcher location = LOCATION.matcher(new String(answer.getData(), 0,
                            answer.getLength(), StandardCharsets.UTF_8));
                    if (!location.find() || !locations.add(location.group(1))) continue;
                    UPnPDevice device = new UPnPDevice(answer.getAddress().getHostAddress(), location.group(1));
                    devices.add(device);
                    main.post(() -> listener.OnFoundNewDevice(device));
                }
                main.post(() -> listener.OnFinish(devices));
            } catch (IOException e) {
                main.post(() -> listener.OnError(e));
            }
        }).start();
    }
}
