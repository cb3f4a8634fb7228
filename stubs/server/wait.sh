#!/usr/bin/env bash
# Waits until the data stand-in answers on ports 80 and 443 (it makes its key stores first).
for i in $(seq 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null \
     && [ -f "$(dirname "$0")/../../target/stubs/truststore.p12" ]; then exit 0; fi
  sleep 0.5
done
echo "data stand-in did not start" >&2; exit 1
