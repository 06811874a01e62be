// Stand-in for the video servers' configuration (read from stubs/server/standin.json with Gson);
// used by tests and the README start command; not part of the app.
package standin;

import java.util.ArrayList;
import java.util.List;

/** Gson model of standin.json. Missing fields keep the defaults below. */
final class Config {
    List<ServerCfg> servers = new ArrayList<>();
    /** UDP port of the discovery responder started by {@link StandIn#main}; 0 = pick a free one. */
    int discoveryPort;
    CloudCfg cloud = new CloudCfg();

    static final class ServerCfg {
        String name = "Server";
        int port;
        String login = "admin";
        String password = "";
        boolean archive;
        List<CameraCfg> cameras = new ArrayList<>();
    }

    static final class CameraCfg {
        String name = "Camera";
        int width = 640;
        int height = 480;
        boolean panTilt;
        boolean zoom;
        List<PresetCfg> presets = new ArrayList<>();
        String microphone;
    }

    static final class PresetCfg {
        String name = "Preset";
        double pan;
        double tilt;
        double zoom = 1;
    }

    static final class CloudCfg {
        /** HTTPS port used by {@link StandIn#main}; 0 = pick a free one. */
        int port;
        List<AccountCfg> accounts = new ArrayList<>();
    }

    static final class AccountCfg {
        String email;
        String password;
        List<String> servers = new ArrayList<>();
    }
}
