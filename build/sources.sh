#!/bin/sh
# Links src/main/java into target/src-main, leaving out the files and folders listed in build/pending.txt
# (files that do not compile yet; one path or folder a line, relative to src/main/java, # for comments).
set -e
T=target/src-main
rm -rf $T; mkdir -p $T
cd src/main/java
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | awk '
  NR == FNR { sub(/#.*/, ""); gsub(/[ \t]+$/, ""); if ($0 != "") skip[n++] = $0; next }
  { for (i = 0; i < n; i++) { p = skip[i]; if ($0 == p || index($0, p "/") == 1) next } print }
' ../../../build/pending.txt - | while read f; do
  mkdir -p "../../../$T/$(dirname "$f")"; ln -s "$PWD/$f" "../../../$T/$f"
done
