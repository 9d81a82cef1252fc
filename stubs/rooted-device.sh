#!/bin/sh
# Stand-in for a rooted Android device's file system, laid out on this machine (run as root):
# the su and mount stand-ins in /system/xbin, /system/bin/sh linking to /bin/sh, and a plain
# /system/etc/hosts. Idempotent: what is already there stays.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /system/xbin /system/bin /system/etc
install -m 755 "$here/su" "$here/mount" /system/xbin/
ln -sf /bin/sh /system/bin/sh
[ -e /system/etc/hosts ] || printf '127.0.0.1 localhost\n' > /system/etc/hosts
