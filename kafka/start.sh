#!/usr/bin/env bash
# Starts one Kafka node in KRaft mode on 127.0.0.1:9092, with the broker fetched from Maven Central.
# Its data lives in /tmp/horass1-kafka; the first start formats it.
set -eu
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
if [ ! -f /tmp/horass1-kafka/meta.properties ]; then
  java -cp "$CP" kafka.tools.StorageTool format --standalone -c server.properties \
    -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)"
fi
echo "Kafka broker (KRaft) starting on 127.0.0.1:9092; it logs nothing, Ctrl-C stops it."
exec java -cp "$CP" kafka.Kafka server.properties
