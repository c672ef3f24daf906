#!/bin/sh
# Starts Air Racing in a MicroEmulator window (176 x 208 device), with the stand-in scorecard
# server of stubs/ on 127.0.0.1; the emulator reaches it as its HTTP proxy.
cd "$(dirname "$0")"
PORT=${SCORE_PORT:-8089}
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
java stubs/ScoreServer.java "$PORT" &
SERVER=$!
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --resizableDevice 176 208 AirRacing
kill $SERVER
