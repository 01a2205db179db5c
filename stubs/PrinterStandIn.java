/*
 * Stand-in for the Bluetooth receipt printer (a device with an ESC/POS-like
 * command set) for tests on BlueCove's emulated Bluetooth stack. Run it from
 * /work/main with an EmuServer already listening on port N:
 *
 *   java -cp bluecove-2.1.0.jar:bluecove-emu-2.1.0.jar -Dbluecove.stack=emulator \
 *        -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=N \
 *        stubs/PrinterStandIn.java <outputFile>
 *
 * It offers a discoverable SPP service "Printer", prints "READY <address>" on
 * stdout and, until killed, renders each connection's bytes as lines on stdout and
 * appended to <outputFile>: "--- connected", "[init]" (ESC @), "[mode n]" (ESC ! n),
 * per LF the tags of the modes its text used and the text ("[centre][bold] Text",
 * "Text", "" for a feed), and "--- disconnected" at EOF.
 */

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class PrinterStandIn {
    private static final int ESC = 0x1B;
    private static final int LF = 0x0A;

    private final PrintStream stdout =
            new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final Writer file;

    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private boolean bold, underline, centre;
    private boolean lineBold, lineUnderline, lineCentre; // modes used by the buffered text

    PrinterStandIn(Path output) throws IOException {
        file = Files.newBufferedWriter(output, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: PrinterStandIn <outputFile>");
            System.exit(2);
        }
        PrinterStandIn printer = new PrinterStandIn(Path.of(args[0]));
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        StreamConnectionNotifier notifier = (StreamConnectionNotifier)
                Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=Printer");
        printer.stdout.println("READY " + local.getBluetoothAddress());
        while (true) {
            StreamConnection connection = notifier.acceptAndOpen();
            try (InputStream in = connection.openInputStream()) {
                printer.render(in);
            } finally {
                connection.close();
            }
        }
    }

    private void render(InputStream in) throws IOException {
        bold = underline = centre = false;
        text.reset();
        emit("--- connected");
        try {
            int b;
            while ((b = in.read()) != -1) {
                if (b == ESC) {
                    int command = in.read();
                    if (command == '@') {
                        bold = underline = centre = false;
                        emit("[init]");
                    } else if (command == '!' || command == 'E' || command == '-' || command == 'a') {
                        int n = in.read();
                        if (n == -1) {
                            break;
                        }
                        switch (command) {
                            case '!' -> emit("[mode " + n + "]");
                            case 'E' -> bold = (n & 1) != 0;
                            case '-' -> underline = (n & 3) != 0;
                            default -> centre = (n & 3) == 1;
                        }
                    }
                } else if (b == LF) {
                    endLine();
                } else if (b != '\r') {
                    if (text.size() == 0) {
                        lineBold = lineUnderline = lineCentre = false;
                    }
                    lineBold |= bold;
                    lineUnderline |= underline;
                    lineCentre |= centre;
                    text.write(b);
                }
            }
        } catch (IOException e) {
            emit("--- error " + e);
        }
        if (text.size() > 0) {
            endLine();
        }
        emit("--- disconnected");
    }

    private void endLine() throws IOException {
        String tags = text.size() == 0 ? ""
                : (lineCentre ? "[centre]" : "") + (lineBold ? "[bold]" : "")
                        + (lineUnderline ? "[underline]" : "");
        String line = text.toString(StandardCharsets.UTF_8);
        emit(tags.isEmpty() ? line : tags + " " + line);
        text.reset();
    }

    private void emit(String line) throws IOException {
        stdout.println(line);
        file.write(line + "\n");
        file.flush();
    }
}
