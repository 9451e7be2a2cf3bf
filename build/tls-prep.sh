#!/usr/bin/env bash
# Stand-in TLS material for tests (run by exec-maven-plugin in generate-test-resources; nothing is committed).
#   <dir>/server.p12      key pair + self-signed certificate of the stand-in server (SAN = the app's host names)
#   <dir>/truststore.p12  that certificate alone: the test JVM's -Djavax.net.ssl.trustStore
#   <dir>/hosts           the app's host names -> 127.0.0.1: the test JVM's -Djdk.net.hosts.file
# Usage: tls-prep.sh <dir> [host names...]; regenerated only when missing or when the host list changes.
set -euo pipefail
DIR=${1:?dir}; shift
HOSTS=("$@"); [ ${#HOSTS[@]} -gt 0 ] || HOSTS=(forums.reader-app.example forums.library-host.example library-host.example)
PASS=changeit
SAN=$(printf 'dns:%s,' "${HOSTS[@]}")ip:127.0.0.1
mkdir -p "$DIR"
if [ -f "$DIR/server.p12" ] && [ -f "$DIR/truststore.p12" ] && [ "$(cat "$DIR/san" 2>/dev/null)" = "$SAN" ]; then exit 0; fi
rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/server.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=${HOSTS[0]}" -ext "SAN=$SAN" \
  -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -rfc -alias standin -keystore "$DIR/server.p12" -storepass "$PASS" -file "$DIR/server.crt"
keytool -importcert -noprompt -alias standin -file "$DIR/server.crt" \
  -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS"
# jdk.net.hosts.file replaces DNS entirely: list localhost too
#: resolves to the stand-in but is not in its certificate (tests that host names are verified)
{ echo "127.0.0.1 localhost"; echo "127.0.0.1 ${HOSTS[*]}"; } > "$DIR/hosts"
echo "$SAN" > "$DIR/san"
echo "tls-prep: $DIR (SAN $SAN)"
