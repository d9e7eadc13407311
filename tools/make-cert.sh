#!/usr/bin/env bash
# Makes the TLS key of the stub server (for every host name in stubs/hosts) and a trust store holding its certificate.
# Usage: make-cert.sh <build dir> <java home>
set -euo pipefail
out=$1; kt="$2/bin/keytool"
[ -f "$out/stub-trust.p12" ] && exit 0
rm -f "$out/stub-key.p12" "$out/stub.cer"
san=$(awk '!/^#/ && NF == 2 {printf "%sdns:%s", sep, $2; sep=","}' "$(dirname "$0")/../stubs/hosts")
"$kt" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
  -ext SAN="$san" \
  -keystore "$out/stub-key.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
"$kt" -exportcert -alias stub -keystore "$out/stub-key.p12" -storepass changeit -file "$out/stub.cer"
"$kt" -importcert -alias stub -file "$out/stub.cer" -keystore "$out/stub-trust.p12" -storetype PKCS12 -storepass changeit -noprompt
