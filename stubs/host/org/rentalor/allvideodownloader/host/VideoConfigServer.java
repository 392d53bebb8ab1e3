// Stand-in for the video site's player config API (not reachable here): a local HTTP server on 127.0.0.1
// that answers /video/<id>/config for the videos whose files are in a folder: its progressive files are
// those named <id>_<width>x<height>.mp4 (a video with only other files, e.g. <id>.m3u8, has none), and
// it serves those files under /files/. The app's https requests are sent to it.
package org.rentalor.allvideodownloader.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VideoConfigServer {
    private static final String PORT = "videoConfigServer.port";

    /** Starts the server over the folder once per JVM and sends every https URL to it; returns its port. */
    public static synchronized int start(File folder) throws IOException {
        if (System.getProperty(PORT) != null) {
            return Integer.getInteger(PORT);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/video/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            StringBuilder files = new StringBuilder();
            boolean known = false;
            File[] videos = folder.listFiles();
            for (File video : videos == null ? new File[0] : videos) {
                String[] name = video.getName().split("[_x.]");
                boolean ofVideo = parts.length == 4 && "config".equals(parts[3]) && name[0].equals(parts[2]);
                known |= ofVideo;
                if (ofVideo && name.length == 4) {
                    files.append(files.length() > 0 ? "," : "").append("{\"url\":\"http://127.0.0.1:").append(port)
                            .append("/files/").append(video.getName()).append("\",\"width\":").append(name[1])
                            .append(",\"height\":").append(name[2]).append(",\"quality\":\"").append(name[2]).append("p\"}");
                }
            }
            if (!known) {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, ("{\"request\":{\"files\":{\"progressive\":[" + files + "]}}}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/files/", exchange -> {
            File video = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (video.isFile()) {
                send(exchange, 200, Files.readAllBytes(video.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.setProperty(PORT, String.valueOf(port));
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new URL("http://127.0.0.1:" + System.getProperty(PORT) + u.getFile()).openConnection();
            }
        });
        return port;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
