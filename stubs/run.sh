#!/usr/bin/env bash
# Builds the project and starts the applet of a page in the stand-in host: bash stubs/run.sh [page]
set -e
cd "$(dirname "$0")/.."
mvn -q compile
exec java --limit-modules java.se,jdk.httpserver -cp target/classes host.AppletHost "${1:-stubs/pages/local.html}"
