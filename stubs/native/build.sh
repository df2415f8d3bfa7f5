#!/bin/sh
# Builds the native stand-ins into the given folder as libnative-lib.so and libjpeg.so.
# Usage: stubs/native/build.sh OUTDIR
set -e
OUT=${1:?usage: build.sh OUTDIR}
DIR=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libnative-lib.so" "$DIR/native-lib.c"
gcc -shared -fPIC -O2 -o "$OUT/libjpeg.so" "$DIR/jpeg.c"
