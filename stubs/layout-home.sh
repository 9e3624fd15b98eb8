#!/bin/sh
# Lays out a stand-in Oracle home, a copy of stubs/oracle_home, in a folder for
# one SID: writes the SYS password file with the copy's orapwd, and puts the
# console's configuration into its OC4J folder for this host and SID.
# Usage: sh stubs/layout-home.sh <folder> <SID> <SYS password>
set -e
mkdir -p "$1/dbs"
cp -R "$(dirname "$0")/oracle_home/." "$1"
home=$(cd "$1" && pwd)
printf '%s\n' "$3" | "$home/bin/orapwd" file="$home/dbs/orapw$2"
config="$home/oc4j/j2ee/OC4J_DBConsole_$(uname -n)_$2/config"
mkdir -p "$config"
echo '<application-server></application-server>' > "$config/server.xml"
echo '<web-site port="1158"></web-site>' > "$config/http-web-site.xml"
