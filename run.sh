#!/usr/bin/env bash
# Starts the program for a local run: installs the /customer configuration where it is missing,
# points the SMTP host name "mailhost" at this machine, starts the stand-in back-end server
# (stubs/anserver) on port 5620 with its sample data, a local SMTP sink on port 2525 that prints
# the mails it gets, and Jetty on the packed war at http://localhost:8080/dradanix/
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p /customer/jmf_uploads
cp -rn src/main/customer/. /customer/
grep -qw mailhost /etc/hosts || echo "127.0.0.1 mailhost" >> /etc/hosts
mvn -B -q package -DskipTests
[ -d target/anserver-data ] || cp -r stubs/anserver-data target/anserver-data
java -cp target/classes anserver.StandInServer 5620 target/anserver-data &
python3 -c 'import smtpd' 2>/dev/null && python3 -W ignore -m smtpd -n -c DebuggingServer localhost:2525 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
MAVEN_OPTS="${MAVEN_OPTS:-} -Dmail.smtp.port=2525" mvn -B jetty:run-war -DskipTests
