/*
 * Stand-in for the payment server that the terminal MIDlet talks to.
 *
 * It keeps the terminals (seeded from terminals.txt with their PINs), whether each is
 * registered, its RSA public key and AES session key, the payments it made, and the
 * service catalog (catalog.txt, served unchanged). Given a state file, it reads the
 * terminals' state and the next transaction number from it at start and writes them
 * there whenever they change; without one it keeps them in memory only.
 * It listens on 127.0.0.1 only and logs every recorded event as one line on stdout.
 *
 * Run from the project root: java stubs/PaymentServer.java <port> [dataDir [stateFile]]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.security.spec.*;
import java.time.*;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PaymentServer {

    static class Terminal {
        final String pin;
        boolean registered;
        PublicKey publicKey;
        byte[] sessionKey;
        final List<Payment> payments = new ArrayList<>();

        Terminal(String pin) {
            this.pin = pin;
        }
    }

    record Payment(int txn, int serviceId, String serviceName, long amount,
                   LocalDateTime time, Map<String, String> values) {
    }

    record Service(String name, String typeCode) {
    }

    record Field(String name, String label, char code, boolean enabled) {
    }

    /** An error reply: the reply type, its payload and the reason that is logged. */
    static class Refusal extends Exception {
        final int type;
        final byte[] payload;

        Refusal(int type, String reason, byte[] payload) {
            super(reason);
            this.type = type;
            this.payload = payload;
        }

        Refusal(int type, String reason) {
            this(type, reason, new byte[0]);
        }
    }

    private final Map<String, Terminal> terminals = new HashMap<>();
    private final Map<Integer, Service> services = new HashMap<>();
    private final Map<String, List<Field>> types = new HashMap<>();
    private final byte[] catalog;
    private final Path stateFile;
    private final SecureRandom random = new SecureRandom();
    private int nextTxn = 1001;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs");
        PaymentServer server = new PaymentServer(dataDir, args.length > 2 ? Path.of(args[2]) : null);
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", server::handle);
        http.start();
        log("LISTENING " + port);
    }

    PaymentServer(Path dataDir, Path stateFile) throws Exception {
        this.stateFile = stateFile;
        for (String line : Files.readAllLines(dataDir.resolve("terminals.txt"), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\|");
            if (parts.length == 2) {
                terminals.put(parts[0], new Terminal(parts[1]));
            }
        }
        catalog = Files.readAllBytes(dataDir.resolve("catalog.txt"));
        for (String line : new String(catalog, StandardCharsets.UTF_8).split("\r?\n")) {
            String[] p = line.split("\\|");
            if (p[0].equals("S") && p.length >= 5) {
                services.put(Integer.parseInt(p[2]), new Service(p[4], p[3]));
            } else if (p[0].equals("T") && p.length >= 2) {
                types.putIfAbsent(p[1], new ArrayList<>());
            } else if (p[0].equals("F") && p.length >= 8) {
                types.computeIfAbsent(p[1], k -> new ArrayList<>())
                        .add(new Field(p[2], p[3], p[4].charAt(0), p[7].equals("1")));
            }
        }
        if (stateFile != null && Files.exists(stateFile)) {
            load();
        }
    }

    /** Reads what save wrote: the next transaction number and each terminal's state. */
    private void load() throws Exception {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(stateFile)))) {
            nextTxn = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                Terminal t = terminals.get(in.readUTF());
                t.registered = in.readBoolean();
                String key = in.readUTF();
                String session = in.readUTF();
                if (!key.isEmpty()) {
                    t.publicKey = KeyFactory.getInstance("RSA")
                            .generatePublic(new X509EncodedKeySpec(HexFormat.of().parseHex(key)));
                    t.sessionKey = HexFormat.of().parseHex(session);
                }
                for (int count = in.readInt(); count > 0; count--) {
                    int txn = in.readInt();
                    int serviceId = in.readInt();
                    String serviceName = in.readUTF();
                    long amount = in.readLong();
                    LocalDateTime time = LocalDateTime.parse(in.readUTF());
                    Map<String, String> values = new LinkedHashMap<>();
                    for (int v = in.readInt(); v > 0; v--) {
                        values.put(in.readUTF(), in.readUTF());
                    }
                    t.payments.add(new Payment(txn, serviceId, serviceName, amount, time, values));
                }
            }
        }
    }

    /** Writes the next transaction number and every terminal's state to the state file, if any. */
    private void save() throws IOException {
        if (stateFile == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(stateFile)))) {
            out.writeInt(nextTxn);
            out.writeInt(terminals.size());
            for (Map.Entry<String, Terminal> entry : terminals.entrySet()) {
                Terminal t = entry.getValue();
                out.writeUTF(entry.getKey());
                out.writeBoolean(t.registered);
                out.writeUTF(t.publicKey == null ? "" : HexFormat.of().formatHex(t.publicKey.getEncoded()));
                out.writeUTF(t.sessionKey == null ? "" : HexFormat.of().formatHex(t.sessionKey));
                out.writeInt(t.payments.size());
                for (Payment p : t.payments) {
                    out.writeInt(p.txn());
                    out.writeInt(p.serviceId());
                    out.writeUTF(p.serviceName());
                    out.writeLong(p.amount());
                    out.writeUTF(p.time().toString());
                    out.writeInt(p.values().size());
                    for (Map.Entry<String, String> value : p.values().entrySet()) {
                        out.writeUTF(value.getKey());
                        out.writeUTF(value.getValue());
                    }
                }
            }
        }
    }

    private static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            int replyType;
            byte[] reply;
            String id = "-";
            try {
                DataInputStream frame = new DataInputStream(new ByteArrayInputStream(body));
                int type = frame.readShort();
                frame.readByte();
                byte[] payload = new byte[frame.readUnsignedShort()];
                frame.readFully(payload);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                if (type < 1 || type > 6) {
                    throw new Refusal(105, "unknown-type-" + type);
                }
                id = in.readUTF();
                reply = dispatch(type, id, in);
                replyType = type;
            } catch (Refusal r) {
                replyType = r.type;
                reply = r.payload;
                log("REFUSED " + id + " " + r.type + " " + r.getMessage());
            } catch (Exception e) {
                replyType = 105;
                reply = new byte[0];
                log("REFUSED " + id + " 105 bad-request");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(replyType);
            out.writeByte(1);
            out.writeShort(reply.length);
            out.write(reply);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes.toByteArray());
            }
        }
    }

    private byte[] dispatch(int type, String id, DataInputStream in) throws Exception {
        Terminal t = terminals.get(id);
        if (type == 1) {
            String pin = in.readUTF();
            if (t == null || !t.pin.equals(pin)) {
                throw new Refusal(102, t == null ? "unknown-terminal" : "wrong-pin");
            }
            if (t.registered) {
                throw new Refusal(104, "already-registered");
            }
            t.registered = true;
            save();
            log("REGISTERED " + id);
            return new byte[0];
        }
        if (t == null || !t.registered) {
            throw new Refusal(105, "not-registered");
        }
        if (type == 2) {
            BigInteger e = new BigInteger(in.readUTF(), 16);
            BigInteger n = new BigInteger(in.readUTF(), 16);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
            byte[] session = new byte[16];
            random.nextBytes(session);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            byte[] wrapped = rsa.doFinal(session);
            t.publicKey = key;
            t.sessionKey = session;
            save();
            log("SESSION " + id + " " + HexFormat.of().formatHex(session));
            return wrapped;
        }
        if (type == 3) {
            return catalog;
        }
        if (t.sessionKey == null) {
            throw new Refusal(105, "no-session");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (type == 4) {
            order(t, id, in, out);
        } else if (type == 5) {
            if (t.payments.isEmpty()) {
                throw message(t, "no-payments", "To'lovlar topilmadi");
            }
            long total = t.payments.stream().mapToLong(Payment::amount).sum();
            out.writeUTF(String.valueOf(t.payments.get(t.payments.size() - 1).serviceId()));
            out.writeInt(2);
            line(out, "count", "To'lovlar soni", String.valueOf(t.payments.size()), 12);
            line(out, "total", "Jami summa", String.valueOf(total), 14);
        } else {
            LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(in.readLong()), ZoneId.systemDefault());
            List<Payment> selected = t.payments.stream()
                    .filter(p -> p.time().toLocalDate().equals(day)).toList();
            out.writeInt(selected.size() + 1);
            long total = 0;
            for (Payment p : selected) {
                line(out, "txn", "#" + p.txn() + " " + p.serviceName(), String.valueOf(p.amount()), 12);
                total += p.amount();
            }
            line(out, "total", "Jami", String.valueOf(total), 14);
        }
        return aes(Cipher.ENCRYPT_MODE, t.sessionKey, bytes.toByteArray());
    }

    private void order(Terminal t, String id, DataInputStream in, DataOutputStream out) throws Exception {
        byte[] encrypted = HexFormat.of().parseHex(in.readUTF());
        byte[] signature = HexFormat.of().parseHex(in.readUTF());
        byte[] plain;
        try {
            plain = aes(Cipher.DECRYPT_MODE, t.sessionKey, encrypted);
        } catch (Exception e) {
            throw new Refusal(105, "bad-cipher");
        }
        boolean valid;
        try {
            Signature pss = Signature.getInstance("RSASSA-PSS");
            pss.setParameter(new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1));
            pss.initVerify(t.publicKey);
            pss.update(plain);
            valid = pss.verify(signature);
        } catch (Exception e) {
            valid = false;
        }
        if (!valid) {
            throw new Refusal(103, "bad-signature");
        }

        DataInputStream body = new DataInputStream(new ByteArrayInputStream(plain));
        int serviceId = Integer.parseInt(body.readUTF());
        String typeCode = String.valueOf(Integer.parseInt(body.readUTF()));
        body.readInt();
        Service service = services.get(serviceId);
        List<Field> fields = types.get(typeCode);
        if (service == null || fields == null || !service.typeCode().equals(typeCode)) {
            throw new Refusal(105, "unknown-service");
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Field f : fields) {
            if (!f.enabled()) {
                continue;
            }
            if (!body.readUTF().equals(f.name())) {
                throw new Refusal(105, "bad-field-" + f.name());
            }
            values.put(f.name(), f.code() == 'E' ? (body.readBoolean() ? "Ha" : "Yo'q") : body.readUTF());
        }

        long amount = 0;
        if (values.containsKey("amount")) {
            String value = values.get("amount");
            amount = value.matches("\\d{1,7}") ? Long.parseLong(value) : 0;
            if (amount < 1 || amount > 1000000) {
                throw message(t, "bad-amount", "Summa noto'g'ri: " + value);
            }
        }

        int txn = nextTxn++;
        t.payments.add(new Payment(txn, serviceId, service.name(), amount, LocalDateTime.now(), values));
        save();
        StringBuilder entry = new StringBuilder("ORDER " + id + " txn=" + txn
                + " service=" + serviceId + " amount=" + amount);
        values.forEach((name, value) -> entry.append(' ').append(name).append('=').append(value));
        log(entry.toString());

        out.writeInt(2 + values.size());
        line(out, "txn", "Tranzaksiya", String.valueOf(txn), 14);
        line(out, "service", "Servis", service.name(), 12);
        for (Field f : fields) {
            if (values.containsKey(f.name())) {
                line(out, f.name(), f.label(), values.get(f.name()), 12);
            }
        }
    }

    /** A 106 reply carrying an encrypted message for the terminal's display. */
    private static Refusal message(Terminal t, String reason, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        return new Refusal(106, reason, aes(Cipher.ENCRYPT_MODE, t.sessionKey, bytes.toByteArray()));
    }

    private static void line(DataOutputStream out, String key, String label, String value, int flags)
            throws IOException {
        out.writeUTF(key);
        out.writeUTF(label);
        out.writeUTF(value);
        out.writeInt(flags);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }
}
