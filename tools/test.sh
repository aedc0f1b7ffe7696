#!/bin/sh
# Builds the app and runs its tests on a clean checkout: installs Debian's aapt, the API-29
# framework resources and unzip when they are missing (as root), then `mvn -B test`.
set -eu
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
    || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
exec mvn -B test "$@"
