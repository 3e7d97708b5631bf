#!/usr/bin/env bash
# Starts the stand-in server (stubs/) and the MIDlet in MicroEmulator's window, as a user runs it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" stubs.StandInServer 8089 8090 &
trap 'kill $!' EXIT
java -cp "$CP" org.microemu.app.Main --appclassloader system selroTix.selroTixMain --propertiesjad selrotix.jad
