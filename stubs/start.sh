#!/usr/bin/env bash
# Starts the plugin as its users run it, in Mirai Console, with the stand-ins of stubs/: builds the
# plugin jar, lays out run/ (plugins/ and a config pointing at the stand-ins), starts the speech
# stand-in on 127.0.0.1:8089 and the console with the chat-network stand-in (/qq).
set -e
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
mkdir -p run/plugins run/config/cybevel.starocean.mirai
cp target/staroceanmirai-0.0.1.jar run/plugins/
cat > run/config/cybevel.starocean.mirai/config.yml <<EOF
socketPath: '$PWD/run/robot.sock'
robot: 10001
robotPassword: ''
xiaoiUrl: 'http://127.0.0.1:8089/ask.do'
xiaoiAppKey: demo
xiaoiAppSecret: secret
EOF
CP="$PWD/target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.SpeechCloud 8089 demo &
trap "kill $!" EXIT
cd run
java -Dmirai.console.skip-end-user-readme=true -cp "$CP" standin.ChatNetwork
