#!/usr/bin/env bash
# Installs what the build needs beside Java and Maven: Debian's aapt, the framework resources it
# compiles against, and unzip. Does nothing where they are already there.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
