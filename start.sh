#!/bin/bash
# Starts the program under MicroEmulator (needs an X display: DISPLAY, or Xvfb).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -cp target/classes:$(cat target/cp.txt) org.microemu.app.Main cn.galvizo.StockMlet
