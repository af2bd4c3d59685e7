#!/bin/sh
# Started by SRUpdater on Linux from the probe's folder, with the server's host:port.
# Runs the Updater.jar it has just downloaded from that server.
exec java -jar Updater.jar "$@"
