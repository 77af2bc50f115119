#!/bin/bash
# The start, the device's part: builds the app, then runs the driver stubs/start/java/standin/Start.java under
# Robolectric, which starts the stand-in server, launches the app's launcher activity and reads commands from
# standard input (see the top of Start.java). Run from anywhere:  stubs/start/run.sh
set -e
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp >&2
# java.io is opened for Robolectric, which hands a decoded file's descriptor back (BitmapFactory.decodeFile)
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
    org.junit.runner.JUnitCore standin.Start
