#!/bin/bash
# Build step: compiles each stand-in library stubs/native/NAME.c into OUT/libNAME.so with gcc.
set -e
out="$1"; here="$(cd "$(dirname "$0")" && pwd)"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$c" -o "$out/lib$name.so"
done
