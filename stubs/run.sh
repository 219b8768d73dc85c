#!/usr/bin/env bash
# Builds the project and starts the stand-in document server (stubs/server) on localhost, port
# DOCSERVER_PORT (default 8123), with the stand-in host on one of its pages, so the page's URL is
# the applet's document base: bash stubs/run.sh [page under stubs/, default pages/main.html]
set -e
cd "$(dirname "$0")/.."
mvn -q compile
exec java --limit-modules java.se,jdk.httpserver -cp target/classes server.DocumentServer "${DOCSERVER_PORT:-8123}" "${1:-pages/main.html}"
