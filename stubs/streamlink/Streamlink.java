// Stand-in for Streamlink: serves channels/<channel>.* over local HTTP, as StreamlinkProcess starts it.
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Streamlink {
    public static void main(String[] args) throws Exception {
        int port = 0;
        List<String> positional = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--player-external-http-port")) {
                port = Integer.parseInt(args[++i]);
            } else if (List.of("--player-external-http-interface", "--player-external-http-continuous",
                    "--loglevel", "--retry-max").contains(arg)) {
                i++; // skips the option's value
            } else if (arg.startsWith("--twitch-api-header=")) {
                System.out.println("[cli][info] Using Twitch API header");
            } else if (!arg.startsWith("--")) {
                positional.add(arg);
            }
        }
        String url = positional.isEmpty() ? "" : positional.get(0);
        // The streams argument is only echoed in the log here; Streamlink uses it to choose which
        // quality to open.
        String streams = positional.size() > 1 ? positional.get(1) : "best";
        String path = URI.create(url).getPath();
        String channel = path == null ? "" : path.replaceAll("/+$", "");
        channel = channel.substring(channel.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);

        // The channels folder sits next to this source file.
        String source = System.getProperty("jdk.launcher.sourcefile", "Streamlink.java");
        File[] files = new File(new File(source).getAbsoluteFile().getParentFile(), "channels").listFiles();
        File media = null;
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            // Uses a local file named after the URL's last path part instead of fetching the
            // stream, as Streamlink does.
            if (!channel.isEmpty() && name.lastIndexOf('.') == channel.length() && name.startsWith(channel)) {
                media = file;
            }
        }
        if (media == null) {
            System.out.println("error: No playable streams found on this URL: " + url);
            System.exit(1);
        }

        byte[] body = Files.readAllBytes(media.toPath());
        String name = media.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) out.write(body);
            }
        });
        server.start();

        // The plugin named is always twitch here, whatever the URL.
        System.out.println("[cli][info] Found matching plugin twitch for URL " + url);
        System.out.println("[cli][info] Available streams: " + streams);
        System.out.println("[cli][info] Opening stream: " + streams.split(",")[0] + " (hls)");
        System.out.println("[cli][info] Starting server, access with one of:");
        System.out.println(" http://127.0.0.1:" + port + "/");
        System.out.flush();
        // The server's thread keeps the process alive until it is killed, or until the game that started it ends.
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
    }
}
