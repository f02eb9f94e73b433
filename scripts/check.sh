#!/usr/bin/env bash
# Developer check: R from the current res/ and a javac pass over the app and stubs into OUT,
# without Maven (no Room processor). Needs one `mvn generate-sources` run before it.
# Usage: scripts/check.sh OUT
set -uo pipefail
cd "$(dirname "$0")/.."
out=$1
rm -rf "$out" && mkdir -p "$out/r" "$out/classes"
bash scripts/android-res.sh target "$out/r" || exit 1
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
find src/main/java stubs/src "$out/r" -name '*.java' > "$out/sources.txt" 2>/dev/null
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 2000 -d "$out/classes" \
    -cp "target/classes:$(cat target/cp.txt)" @"$out/sources.txt" 2>&1 | grep -v '^Note:'
