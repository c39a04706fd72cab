// Stand-in for the vendor's HTTP API (versionInterface, reportInterface, deviceInterface) and its
// firmware downloads: a small server on this machine, built on the JDK's HttpServer.
package vendorserver;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VendorServer {
    public static final int PORT = 8080;
    /** The name the FtpBean answer gives for the FTP stand-in; the hosts file points it here. */
    public static final String FTP_HOST = "ftp.vendor.example";
    /** The placeholder key and IV that app.battery.util.AesCrypto decrypts with. */
    private static final String KEY = "YOUR_AES_KEY";
    private static final String IV = "YOUR_IV_16_BYTES";
    private static final int IMAGE_SIZE = 2048;
    private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** A feedback report: its form fields and the photos saved from it. */
    public static class Report {
        public final Map<String, String> fields;
        public final List<File> photos;

        Report(Map<String, String> fields, List<File> photos) {
            this.fields = fields;
            this.photos = photos;
        }
    }

    public final List<Report> reports = new CopyOnWriteArrayList<>();
    private final File root;
    private final LogFtpServer ftp;
    private final HttpServer server;
    /** ptype -> {vm, vlog, file name} of the newest firmware. */
    private final Map<String, String[]> newest = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public VendorServer(int port, File root, LogFtpServer ftp) throws IOException {
        this.root = root;
        this.ftp = ftp;
        // Loopback only: unlike the vendor's API, nothing off this machine reaches it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a firmware image of version vm the newest one offered for ptype. */
    public void publish(String ptype, String vm, String vlog) {
        String name = ptype + "-" + vm + ".bin";
        images.put(name, buildImage(ptype, vm));
        newest.put(ptype, new String[]{vm, vlog, name});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/v1/firmware/")) {
                byte[] image = images.get(path.substring("/v1/firmware/".length()));
                reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
                return;
            }
            Map<String, String> fields = new HashMap<>();
            List<File> photos = new ArrayList<>();
            readForm(exchange, fields, photos);
            String method = fields.get("method");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 0);
            answer.put("method", method);
            answer.put("msgcode", "");
            answer.put("msg", "");
            if (path.equals("/v1/versionInterface") && "queryFirmUpgrade".equals(method)) {
                answer.put("data", firmwareOffer(fields, exchange.getRequestHeaders().getFirst("Host")));
            } else if (path.equals("/v1/reportInterface") && "uploadReport".equals(method)) {
                reports.add(new Report(fields, photos));
                answer.put("data", Map.of("id", reports.size()));
            } else if (path.equals("/v1/deviceInterface") && "queryMacInfo".equals(method) && fields.containsKey("mac")) {
                answer.put("data", ftpSettings(fields.get("mac")));
            } else if (path.equals("/v1/deviceInterface") && "checkMac".equals(method)) {
                // The genuineness check is a licence check: this stand-in never passes a device.
                answer.put("code", 1);
                answer.put("msgcode", "MAC_NOT_GENUINE");
                answer.put("msg", "device " + fields.get("mac") + " is not known as genuine");
                answer.put("data", Map.of());
            } else {
                reply(exchange, 404, new byte[0]);
                return;
            }
            reply(exchange, 200, new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The newest firmware for the device's ptype when it is newer than the device's vm, else null. */
    private Map<String, Object> firmwareOffer(Map<String, String> fields, String host) {
        String[] firmware = newest.get(String.valueOf(fields.get("ptype")));
        if (firmware == null || Float.parseFloat(firmware[0]) <= Float.parseFloat(fields.get("vm"))) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", "http://" + host + "/v1/firmware/" + firmware[2]);
        data.put("vm", firmware[0]);
        data.put("vlog", firmware[1]);
        data.put("ptype", fields.get("ptype"));
        data.put("vflag", fields.get("vflag"));
        data.put("force_update", false);
        return data;
    }

    /** The FTP stand-in's account, encrypted as AesCrypto decrypts it, and a folder for this MAC. */
    private Map<String, Object> ftpSettings(String mac) throws Exception {
        String dir = mac.replace(":", "");
        new File(ftp.home, dir).mkdirs();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ftpHost", encrypt(FTP_HOST));
        data.put("ftpName", encrypt(LogFtpServer.USER));
        data.put("ftpPwd", encrypt(ftp.password));
        data.put("ftpDir", "/" + dir);
        data.put("mac", mac);
        data.put("remarks", "");
        data.put("status", "1");
        return data;
    }

    private static String encrypt(String text) throws Exception {
        byte[] key = new byte[16];
        byte[] given = KEY.getBytes();
        System.arraycopy(given, 0, key, 0, given.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV.getBytes()));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
    }

    /**
     * A TI OAD image: header crc0, crc1 (0xFFFF until the target checks it), ver, len in 4-byte
     * words, uid, 4 reserved bytes (0xFF), then the program, here bytes made from ptype and vm.
     */
    private static byte[] buildImage(String ptype, String vm) {
        byte[] image = new byte[IMAGE_SIZE];
        // The program bytes are pseudo-random, seeded from ptype and vm, so one version always
        // gives the same image; unlike the vendor's downloads, they are no firmware a device could
        // run.
        new Random((ptype + vm).hashCode()).nextBytes(image);
        ByteBuffer header = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        header.putShort(2, (short) 0xFFFF);
        header.putShort(4, (short) Math.round(Float.parseFloat(vm) * 10));
        header.putShort(6, (short) (IMAGE_SIZE / 4));
        header.put(8, (ptype + "    ").substring(0, 4).getBytes(StandardCharsets.US_ASCII));
        header.putInt(12, -1);
        int crc = 0;
        for (int i = 4; i < image.length; i++) {
            crc ^= (image[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        header.putShort(0, (short) crc);
        return image;
    }

    /** Fields from the query and from a url-encoded or multipart body; file parts are saved. */
    private void readForm(HttpExchange exchange, Map<String, String> fields, List<File> photos) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return;
        }
        byte[] boundary = type.substring(type.indexOf("boundary=") + 9).getBytes(StandardCharsets.ISO_8859_1);
        MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary, 4096, null);
        File folder = new File(root, "reports/" + (reports.size() + 1));
        for (boolean more = parts.skipPreamble(); more; more = parts.readBoundary()) {
            String headers = parts.readHeaders();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            parts.readBodyData(data);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                folder.mkdirs();
                File photo = new File(folder, new File(fileName.group(1)).getName());
                Files.write(photo.toPath(), data.toByteArray());
                photos.add(photo);
            } else {
                fields.put(name.group(1), data.toString("UTF-8"));
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Starts the FTP stand-in (port 21) and this server (port 8080) until killed:
     * java -Djdk.net.hosts.file=.ci/hosts -cp ... vendorserver.VendorServer FOLDER [PTYPE VM NOTES]...
     */
    public static void main(String[] args) throws Exception {
        File root = new File(args[0]);
        LogFtpServer ftp = new LogFtpServer(21, new File(root, "ftp"));
        ftp.start();
        VendorServer server = new VendorServer(PORT, root, ftp);
        for (int i = 1; i + 2 < args.length; i += 3) {
            server.publish(args[i], args[i + 1], args[i + 2]);
        }
        server.start();
    }
}
