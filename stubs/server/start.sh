#!/usr/bin/env bash
# Starts the data stand-in (DataServer.java) in the foreground; the build runs it in the background.
cd "$(dirname "$0")/../.."
exec java -Djdk.net.hosts.file=stubs/server/hosts stubs/server/DataServer.java stubs/server/data target/stubs
