#!/usr/bin/env bash
# Starts the terminal in MicroEmulator's window with the stand-ins it needs: BlueCove's
# emulated Bluetooth stack, the receipt printer stand-in (it writes what it prints to
# target/printer.log) and the payment server stand-in on 127.0.0.1, which keeps its terminals'
# state in target/server.state. They end with the window, and the script waits for them.
set -eu
cd "$(dirname "$0")"
[ -f target/PaynetMobile.jad ] || mvn -q -DskipTests package
EMU_PORT=${EMU_PORT:-8090}
SERVER_PORT=$(sed -n 's|^Server: http://127.0.0.1:\([0-9]*\)/.*|\1|p' target/PaynetMobile.jad)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$EMU_PORT"
# MicroEmulator's javax.microedition classes must come before BlueCove's copies
CP="target/PaynetMobile.jar:$( (ls target/lib/microemu-*.jar; ls target/lib/*.jar) | awk '!seen[$0]++' | tr '\n' :)"
pids=""
trap 'kill $pids 2>/dev/null; wait' EXIT
java -cp "target/lib/*" com.intel.bluetooth.emu.EmuServer --port "$EMU_PORT" & pids="$pids $!"
java stubs/PaymentServer.java "$SERVER_PORT" stubs target/server.state & pids="$pids $!"
sleep 3
java -cp "target/lib/*" $BT stubs/PrinterStandIn.java target/printer.log & pids="$pids $!"
java -cp "$CP" $BT org.microemu.app.Main --propertiesjad target/PaynetMobile.jad com.midevex.PaynetMobile
