#!/usr/bin/env python3
# Stand-in for the CAN buses at the far end of the panel's CAN pipes (not the real controllers, not cangate).
# On the panel, `cangate <N>` joins CAN controller N to the named pipes /data/can/can<N>_in (frames to the
# panel) and /data/can/can<N>_out (frames from the panel) that CCanFreeInterface reads and writes. This program
# is that far end for can0 and can1:
#   - it makes /data/can and the pipes can<N>_in, _out, _cmd_in, _cmd_out (N = 0, 1) as InstallComponentActivity
#     does, where they are missing (it never removes them: the folder is shared);
#   - can1 (CanChannel1 = 2, CThreadBuranKontroller, ISD thread 16): the Buran controllers of cabins A and B
#     send their frames 0x110 and 0x510 every period; data 0-1 the loco number, data 3 the controller position
#     (6 bits), which changes over time;
#   - it prints the frames the panel sends on either channel, decoding those of CThreadVectorCAN (ISD thread 21,
#     CanChannel2 = 1, can0): 0x180+node date, time, pressure; 0x280+node speed; 0x380+node distance (BCD).
# Frame on the pipes (CCanFreeInterface): 12 bytes = ID (u16 little-endian, 11 bits), RTR, length, 8 data bytes.
# A pipe to the panel is opened only once the panel's reader has opened it (so no stale frames wait there), and
# closed again when the panel goes away.
#
# Usage: python3 stubs/candev.py [--period MS] [--loco N]      (run as root)
# Output (stdout, line by line): "READY" once the pipes are there; "OPEN can<N>_in" when the panel reads;
# "TX can1 0x110 position=P" when a position changes; "RX can<N> 0x<id> ..." for frames from the panel
# (a frame that repeats the last one of its id, apart from the packet counter, is not printed).
# Input (stdin, line by line): "fault none|silent|empty" (silent: the controllers stop sending; empty: they
# send frames of length 0), "quit". End of input is ignored.

import argparse
import errno
import os
import select
import signal
import stat
import struct
import sys
import time

PIPE_DIR = "/data/can"
CHANNELS = (0, 1)
FRAME_SIZE = 12
CONTROLLER_CHANNEL = 1
CONTROLLER_IDS = (0x110, 0x510)   # cabin A, cabin B (CBuranMGeneral.SEC_B_FRAMEID_MASK = 0x400)


def say(text):
    sys.stdout.write(text + "\n")
    sys.stdout.flush()


def make_pipes():
    """As InstallComponentActivity.installCanPipes: busybox mkdir -m 777 /data/can; mkfifo -m 777 ..."""
    if not os.path.isdir(PIPE_DIR):
        os.makedirs(PIPE_DIR)
        os.chmod(PIPE_DIR, 0o777)
    for n in CHANNELS:
        for suffix in ("in", "out", "cmd_in", "cmd_out"):
            path = "%s/can%d_%s" % (PIPE_DIR, n, suffix)
            if not os.path.exists(path):
                os.mkfifo(path)
                os.chmod(path, 0o777)
            elif not stat.S_ISFIFO(os.stat(path).st_mode):
                raise SystemExit("candev: %s is not a named pipe" % path)


def encode(frame_id, data, rtr=False):
    return struct.pack("<HBB", frame_id & 0x7FF, 1 if rtr else 0, len(data)) + bytes(data).ljust(8, b"\0")


def bcd(data):
    """CDexHexTools.intToDexHexBytes read back: decimal digits, high byte first; 0xFF.. = not set."""
    if all(b == 0xFF for b in data):
        return "--"
    return "".join("%02x" % b for b in data).lstrip("0") or "0"


def describe(frame_id, rtr, data):
    base, node = frame_id & ~0x7F, frame_id & 0x7F
    if not rtr and len(data) == 8 and 1 <= node <= 2 and base in (0x180, 0x280, 0x380):
        if base == 0x180:
            return "node=%d date=%02x.%02x.%02x %02x:%02x pressure=%s" % (
                node, data[1], data[2], data[3], data[4], data[5], bcd(data[6:8]))
        if base == 0x280:
            return "node=%d speed=%s" % (node, bcd(data[1:3]))
        return "node=%d distance=%s" % (node, bcd(data[1:3]))
    return "rtr=%d len=%d data=%s" % (rtr, len(data), data.hex())


class Channel:
    def __init__(self, n):
        self.n = n
        self.in_path = "%s/can%d_in" % (PIPE_DIR, n)
        self.to_panel = None
        # read end of can<N>_out; opened for writing too, so that it never reads as ended when the panel goes
        self.from_panel = os.open("%s/can%d_out" % (PIPE_DIR, n), os.O_RDWR | os.O_NONBLOCK)
        self.rx = bytearray()
        self.last_rx = {}

    def send(self, frames):
        """Sends to the panel once its reader has the pipe open; a frame the full pipe cannot take is dropped."""
        if self.to_panel is None:
            try:
                self.to_panel = os.open(self.in_path, os.O_WRONLY | os.O_NONBLOCK)
                say("OPEN can%d_in" % self.n)
            except OSError as e:
                if e.errno != errno.ENXIO:    # ENXIO: no reader yet
                    raise
                return
        for frame in frames:
            try:
                os.write(self.to_panel, frame)
            except BlockingIOError:
                pass
            except BrokenPipeError:
                os.close(self.to_panel)
                self.to_panel = None
                say("CLOSE can%d_in" % self.n)
                return

    def receive(self):
        try:
            self.rx += os.read(self.from_panel, 4096)
        except BlockingIOError:
            return
        while len(self.rx) >= FRAME_SIZE:
            raw, self.rx = bytes(self.rx[:FRAME_SIZE]), self.rx[FRAME_SIZE:]
            frame_id, rtr, length = struct.unpack_from("<HBB", raw)
            data = raw[4:4 + min(length, 8)]
            text = describe(frame_id & 0x7FF, rtr, data)
            if self.last_rx.get(frame_id) != text:
                self.last_rx[frame_id] = text
                say("RX can%d 0x%03x %s" % (self.n, frame_id & 0x7FF, text))


class Controllers:
    """The Buran controllers of both cabins: the position walks up and down, cabin B mirrors cabin A."""

    def __init__(self, loco):
        self.loco = loco
        self.start = time.monotonic()
        self.last = {}

    def frames(self, now, fault):
        if fault == "silent":
            return []
        step = int((now - self.start) * 2)              # two steps a second
        pos_a = step % 64 if (step // 64) % 2 == 0 else 63 - step % 64
        frames = []
        for frame_id, pos in zip(CONTROLLER_IDS, (pos_a, 63 - pos_a)):
            if fault == "empty":
                frames.append(encode(frame_id, b""))
                continue
            data = struct.pack("<H", self.loco & 0x3FF) + bytes([0, pos & 0x3F, 0, 0, 0, 0])
            frames.append(encode(frame_id, data))
            if self.last.get(frame_id) != pos:
                self.last[frame_id] = pos
                say("TX can%d 0x%03x position=%d" % (CONTROLLER_CHANNEL, frame_id, pos))
        return frames


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the CAN buses at the far end of /data/can.")
    parser.add_argument("--period", type=int, default=100, help="ms between the controllers' frames")
    parser.add_argument("--loco", type=int, default=0, help="loco number in the controllers' frames")
    args = parser.parse_args()

    def stop(signum, frame):
        raise SystemExit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    make_pipes()
    channels = {n: Channel(n) for n in CHANNELS}
    controllers = Controllers(args.loco)
    fault = "none"
    period = args.period / 1000.0
    say("READY")

    stdin_open = True
    next_tick = time.monotonic()
    while True:
        now = time.monotonic()
        if now >= next_tick:
            channels[CONTROLLER_CHANNEL].send(controllers.frames(now, fault))
            for n, ch in channels.items():
                if n != CONTROLLER_CHANNEL:
                    ch.send([])
            next_tick = now + period
        fds = [ch.from_panel for ch in channels.values()] + ([sys.stdin.fileno()] if stdin_open else [])
        ready, _, _ = select.select(fds, [], [], max(0.0, next_tick - time.monotonic()))
        for ch in channels.values():
            if ch.from_panel in ready:
                ch.receive()
        if stdin_open and sys.stdin.fileno() in ready:
            line = sys.stdin.readline()
            if not line:
                stdin_open = False
                continue
            words = line.split()
            if words[:1] == ["quit"]:
                break
            if len(words) == 2 and words[0] == "fault" and words[1] in ("none", "silent", "empty"):
                fault = words[1]
                say("FAULT %s" % fault)


if __name__ == "__main__":
    main()
