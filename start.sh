#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, from MainActivity, with the cross-promo stand-in
# server of stubs/ on this machine and the app pointed at it. Each argument is one step a person
# takes: the text of what to tap, "back", or "settings". Example:
#   ./start.sh "Non-personalized ads" "My other apps"
set -euo pipefail
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/server &
server=$!
trap 'kill $server' EXIT
IFS='|'
mvn -q test -pl app -am -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dcrosspromo.endpoint=http://127.0.0.1:8765/crosspromo/ -Dhost.steps="$*"
