// Stand-in for the game's three servers, on loopback (the JAD points at it):
//   /license   the licence server: always refuses ('1').
//   /purchase  the purchase server: always answers unpaid ('1').
//   /game      the game server: ServerLink's binary packets (login 0x54, track list 0x52, song
//              chunks 0x51, track info 0x53), answered from the data it holds.
// Run: java -cp <classpath> StandInServer [port]   (default 8765)
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
    static final int CHUNK = 64;
    /** The track only the server has. */
    static final int SERVER_TRACK = 9;
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Map<Integer, String> names = new HashMap<>();
    /** Best score per track id, per player name. */
    static final Map<Integer, Map<String, Integer>> scores = new TreeMap<>();
    static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] answer;
        if (path.startsWith("/license") || path.startsWith("/purchase")) {
            answer = "1     ".getBytes();
        } else if (path.startsWith("/game")) {
            answer = game(readAll(ex.getRequestBody()));
        } else {
            answer = null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** One packet: 18-byte header (length in words at [1], checksum at [14], type at [16]), extra block, payload. */
    static byte[] game(byte[] packet) throws IOException {
        int headerLength = (packet[1] & 0xff) * 2;
        byte[] header = Arrays.copyOf(packet, 18);
        byte[] extra = headerLength > 18 ? Arrays.copyOfRange(packet, 18, headerLength) : null;
        byte[] payload = Arrays.copyOfRange(packet, headerLength, packet.length);
        int sent = ((header[14] & 0xff) << 8) | (header[15] & 0xff);
        header[14] = header[15] = 0;
        int seed = IoUtil.checksumInit(((header[8] & 0xff) << 8) | (header[9] & 0xff), 0, header[4], header[5],
                ((header[10] & 0xff) << 8) | (header[11] & 0xff), 0, "<checksum-secret>");
        if ((IoUtil.checksumUpdate(seed, header, extra, payload) & 0xffff) != sent) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        int type = header[16];
        switch (type) {
            case 0x54: {
                in.readShort();
                in.readByte();
                in.readByte();
                String name = in.readUTF();
                synchronized (sessions) {
                    if (!sessions.containsKey(name)) sessions.put(name, 1000 + sessions.size());
                    out.writeInt(sessions.get(name));
                }
                break;
            }
            case 0x52: {
                List<byte[]> entries = tracks();
                out.writeShort(entries.size());
                for (byte[] e : entries) out.write(e);
                break;
            }
            case 0x51: {
                in.readInt();
                in.readByte();
                in.readByte();
                int id = in.readInt();
                in.readShort();
                in.readByte();
                in.readByte();
                int offset = in.readInt();
                byte[] song = song(id);
                if (song == null) return null;
                int length = Math.max(0, Math.min(CHUNK, song.length - offset));
                out.writeInt(id);
                out.writeShort(16);
                out.writeByte(16);
                out.writeByte(0);
                out.writeInt(song.length);
                out.writeInt(length);
                out.write(song, offset, length);
                break;
            }
            case 0x53: {
                in.readInt();
                in.readByte();
                in.readByte();
                String player = in.readUTF();
                int count = in.readByte() & 0xff;
                in.readByte();
                for (int i = 0; i < count; i++) {
                    int id = in.readInt();
                    int score = in.readInt();
                    synchronized (scores) {
                        Map<String, Integer> board = scores.computeIfAbsent(id, k -> new HashMap<>());
                        board.merge(player, score, Math::max);
                    }
                }
                writeBoards(out, player);
                break;
            }
            default:
                return null;
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(new byte[] { 1, 3, (byte) (body.size() >> 8), (byte) body.size(), (byte) type, 0 });
        answer.write(body.toByteArray());
        return answer.toByteArray();
    }

    /** The bundled base list and the server's own track, in ItemStore's layout. */
    static List<byte[]> tracks() throws IOException {
        List<byte[]> list = new ArrayList<>();
        DataInputStream in = new DataInputStream(StandInServer.class.getResourceAsStream("/res/0300019e.bin"));
        int count = in.readShort();
        for (int i = 0; i < count; i++) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(entry);
            int id = in.readInt();
            out.writeInt(id);
            out.write(in.readByte());
            out.write(in.readByte());
            out.write(in.readByte());
            int names = in.readByte();
            out.writeByte(names);
            for (int n = 0; n < names; n++) {
                String s = in.readUTF();
                if (n == 0) StandInServer.names.put(id, s);
                out.writeUTF(s);
            }
            list.add(entry.toByteArray());
        }
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(entry);
        out.writeInt(SERVER_TRACK);
        out.writeByte(2);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(4);
        out.writeUTF("Server Side Story");
        out.writeUTF("The Stand-ins");
        out.writeUTF("");
        out.writeUTF("");
        names.put(SERVER_TRACK, "Server Side Story");
        list.add(entry.toByteArray());
        return list;
    }

    /** A bundled song from the jar, or the server's own track: a rising scale played twice. */
    static byte[] song(int id) throws IOException {
        if (id == SERVER_TRACK) {
            ByteArrayOutputStream t = new ByteArrayOutputStream();
            t.write(new byte[] { 0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20 });
            for (int i = 0; i < 32; i++) {
                int pitch = 60 + (i % 8) * 2;
                t.write(new byte[] { 0, (byte) 0x90, (byte) pitch, 100, 48, (byte) 0x80, (byte) pitch, 0 });
            }
            t.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
            ByteArrayOutputStream m = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(m);
            d.writeBytes("MThd");
            d.writeInt(6);
            d.writeShort(0);
            d.writeShort(1);
            d.writeShort(96);
            d.writeBytes("MTrk");
            d.writeInt(t.size());
            d.write(t.toByteArray());
            return m.toByteArray();
        }
        InputStream in = StandInServer.class.getResourceAsStream(String.format("/res/%08x.mid", 0x0B000000 + id));
        return in == null ? null : readAll(in);
    }

    /** One leaderboard per track with scores, best first; the player's total board is selected. */
    static void writeBoards(DataOutputStream out, String player) throws IOException {
        if (names.isEmpty()) tracks();
        synchronized (scores) {
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, Map<String, Integer>> e : scores.entrySet()) {
                if (e.getValue().values().stream().anyMatch(v -> v > 0)) ids.add(e.getKey());
            }
            int selected = 0;
            for (int i = 0; i < ids.size(); i++) if (ids.get(i) > 10000) selected = i;
            out.writeByte(selected);
            out.writeByte(ids.size());
            for (int id : ids) {
                out.writeUTF(id > 10000 ? "All tracks" : names.getOrDefault(id % 20000, "Track " + id));
                List<Map.Entry<String, Integer>> rows = new ArrayList<>(scores.get(id).entrySet());
                rows.removeIf(r -> r.getValue() <= 0);
                rows.sort((a, b) -> b.getValue() - a.getValue());
                int n = Math.min(rows.size(), 10);
                out.writeByte(n);
                for (int i = 0; i < n; i++) out.writeUTF((i + 1) + ". " + rows.get(i).getKey() + "  " + rows.get(i).getValue());
            }
        }
    }
}
