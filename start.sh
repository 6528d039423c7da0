#!/bin/bash
# Starts the stand-in servers of stubs/ and then the program under MicroEmulator
# (needs an X display: DISPLAY, or Xvfb). PORT (default 8070) is the stand-in's port.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8070}
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
java -cp "$CP" server.StandIn "$PORT" &
STANDIN=$!
trap 'kill $STANDIN' EXIT
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dmicroedition.pim.version=1.0 \
    -cp "$CP" org.microemu.app.Main cn.galvizo.StockMlet
