#!/usr/bin/env bash
# Unpacks each AAR in $1, puts its classes into $2 (the compile output, so javac and the tests see
# them), then runs aapt with the remaining arguments plus each AAR's resources and R package.
set -euo pipefail
aars=$1 classes=$2
shift 2
resources=() packages=()
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -q -o "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
	if [ -d "$dir/res" ]; then
		resources+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
exec aapt "$@" --auto-add-overlay "${resources[@]}" --extra-packages "$extra"
