#!/bin/sh
# Builds src/main/assets/demo.zip, the data demo mode (DemoRequest) answers from: each file here
# goes in under the URL-encoded name DemoRequest looks up (files.txt: file, then the URL it answers).
set -e
cd "$(dirname "$0")"
python3 - <<'PY'
import urllib.parse, zipfile
with zipfile.ZipFile('../../../src/main/assets/demo.zip', 'w', zipfile.ZIP_DEFLATED) as z:
    for line in open('files.txt'):
        if line.strip():
            name, url = line.split()
            z.write(name, urllib.parse.quote(url, safe=''))
PY
