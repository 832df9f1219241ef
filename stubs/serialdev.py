#!/usr/bin/env python3
# Stand-in for the serial devices at the far end of the panel's serial lines (not the real devices):
#   cp23    - the CP23 board of the Vector locomotive on /dev/ttymxc1 (CThreadVectorCP23Com over
#             CVectorSerialInterfaceCom): DATA frames (speed, distance, pressure, discrete signals
#             changing over time), the constants request REQ_CONST (program version); it accepts
#             SET_CONST and SIGNALS from the panel.
#   nitka17 - the UUTEP train line of the Nitka (N43 OVIR) on the panel's two serial channels
#             (CThreadNitka17 over CNitkaSerialInterface17; channels CGeneral.SerialChannel = 4 and 2
#             by default, i.e. /dev/ttymxc3 and /dev/ttymxc1): per wagon COM_OVO_STATE, COM_TEMP_BUKS,
#             COM_SENSOR_STATE, the head OVIR's COM_GET_MANAGE_INFO, the opposite panel's
#             COM_SENSOR_STATE, and COM_GIVE_SENSOR_STATE requests that the panel answers with its
#             OVO buttons (COM_SENSOR_STATE), which switch the wagons' OVO state here.
#   gps     - the GPS receiver on /dev/ttymxc2 (CThreadGPS over CGpsInterfaceGM23; GPS channel
#             CGeneral.GPSChannel = 3): an NMEA $GPRMC sentence a second, of a train going east at
#             --speed km/h (UTC time and date, position, speed in knots, course).
# It opens a pseudo-terminal per device and puts a symlink from the device path to it (run as root).
# The framing is the one of CVectorSerialInterface and CNitkaSerialInterface (see encode/decode below);
# the GPS receiver writes NMEA 0183 text lines.
#
# Usage:
#   python3 stubs/serialdev.py cp23    [--dev PATH] [--fault none|badcs|cut] [--period MS]
#   python3 stubs/serialdev.py nitka17 [--dev PATH]... [--wagons N] [--fault none|badcs|cut] [--period MS]
#   python3 stubs/serialdev.py gps     [--dev PATH] [--speed KMH] [--fault none|nofix|badcs|cut] [--period MS]
# Output (stdout, line by line): "LINK <path> -> <pty>" per device, then "READY"; then "RX ..." for
# frames received from the panel (repeats of an unchanged frame are not printed).
# Input (stdin, line by line): "fault none|badcs|cut|nofix", "set speed|pressure|discrete N" (cp23:
# that DATA frame field keeps the value N from then on), "quit". End of input is ignored.
# Faults: badcs - every frame is sent with a wrong checksum; cut - instead of the data only one frame
# cut short (followed by a pause) is sent each period; nofix (gps) - sentences of a receiver without
# a position fix (status V, empty position and speed). The links are removed on exit (SIGTERM, SIGINT, quit).

import argparse
import math
import os
import select
import signal
import sys
import termios
import time
import tty
import fcntl
import struct

CP23_START = 0xA5
CP23_HEADER_LEN = 3          # start, command, length
NITKA_START = 0x5A
NITKA_HEADER_LEN = 4         # start, address, command, length
CS_LEN = 2
FAULTS = ["none", "badcs", "cut", "nofix"]
FRAME_TIMEOUT = 0.1          # s, a partial frame older than this is dropped
MAX_PENDING = 1024           # bytes unread by the panel; above this they are dropped

# CP23 commands (CDiagThreads.CThreadVectorCP23)
CP23_DATA = 0x00
CP23_REQUEST_CONST = 0x01
CP23_SET_CONST = 0x02
CP23_SYGNALS = 0x03
CP23_PROG_VERSION = 0x0123

# UUTEP commands (CUutep) and addresses (CDiagThreadsNitka)
COM_GET_MANAGE_INFO = 4
COM_GIVE_SENSOR_STATE = 5
COM_SENSOR_STATE = 6
COM_TEMP_BUKS = 9
COM_OVO_STATE = 11
ADDRESS_N43_FIRST = 13
ADDRESS_N43_LAST = 14
OVO_BIT_MO = 0x08            # "MO" bit of COM_OVO_STATE data[0] (CThreadNitka17.getFrame)


def formate_cs(data):
    """CVectorSerialInterface.formateCS: CRC-16, reflected polynomial 0xA001, start 0xFFFF; low byte first."""
    crc = 0xFFFF
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return bytes([crc & 0xFF, (crc >> 8) & 0xFF])


def encode_cp23(command, data, bad_cs=False):
    body = bytes([CP23_START, command & 0xFF, len(data)]) + bytes(data)
    cs = formate_cs(body)
    if bad_cs:
        cs = bytes([cs[0] ^ 0xFF, cs[1] ^ 0x5A])
    return body + cs


def encode_nitka(address, command, data, bad_cs=False):
    body = bytes([NITKA_START, address & 0xFF, command & 0xFF, len(data)]) + bytes(data)
    cs = formate_cs(body)
    if bad_cs:
        cs = bytes([cs[0] ^ 0xFF, cs[1] ^ 0x5A])
    return body + cs


class Decoder:
    """Cuts the byte stream from the panel into frames: start byte, header, data[length], 2-byte CS."""

    def __init__(self, start, header_len):
        self.start = start
        self.header_len = header_len
        self.buf = bytearray()
        self.time = 0.0

    def feed(self, data, now):
        """Returns a list of (header bytes, data bytes, cs_ok)."""
        frames = []
        if self.buf and now - self.time > FRAME_TIMEOUT:
            self.buf.clear()
        self.time = now
        for b in data:
            if not self.buf and b != self.start:
                continue
            self.buf.append(b)
            if len(self.buf) < self.header_len:
                continue
            length = self.buf[self.header_len - 1]
            if len(self.buf) < self.header_len + length + CS_LEN:
                continue
            frame = bytes(self.buf)
            self.buf.clear()
            body = frame[:self.header_len + length]
            frames.append((frame[:self.header_len], frame[self.header_len:self.header_len + length],
                           formate_cs(body) == frame[self.header_len + length:]))
        return frames


class PtyDevice:
    """A pseudo-terminal in place of a device file."""

    def __init__(self, link):
        self.link = link
        self.master, self.slave = os.openpty()
        tty.setraw(self.slave)
        self.pty_name = os.ttyname(self.slave)
        os.set_blocking(self.master, False)
        if os.path.islink(link):
            os.unlink(link)
        elif os.path.exists(link):
            raise SystemExit("serialdev: %s exists and is not a link; not replaced" % link)
        os.symlink(self.pty_name, link)
        self.last_rx = {}

    def pending(self):
        """Bytes written here that the panel has not read yet."""
        return struct.unpack("i", fcntl.ioctl(self.slave, termios.FIONREAD, b"\0\0\0\0"))[0]

    def write(self, data, only_if_read=False):
        """Sends data to the panel. Bytes the panel has not read (port not open yet) are dropped once
        there are more than MAX_PENDING, as a line drops them; only_if_read: send only when all is read."""
        pending = self.pending()
        if only_if_read and pending > 0:
            return False
        if pending > MAX_PENDING:
            termios.tcflush(self.slave, termios.TCIFLUSH)
        try:
            os.write(self.master, data)
            return True
        except (BlockingIOError, OSError):
            return False

    def read(self):
        try:
            return os.read(self.master, 4096)
        except (BlockingIOError, OSError):
            return b""

    def close(self):
        try:
            if os.path.islink(self.link) and os.readlink(self.link) == self.pty_name:
                os.unlink(self.link)
        except OSError:
            pass
        os.close(self.master)
        os.close(self.slave)


def say(text):
    sys.stdout.write(text + "\n")
    sys.stdout.flush()


def report(dev, key, text):
    """Prints a received frame unless it repeats the last one of the same kind."""
    if dev.last_rx.get(key) != text:
        dev.last_rx[key] = text
        say("RX %s %s" % (dev.link, text))


class Cp23:
    """The CP23 board: DATA every period, REQ_CONST until the panel sends SET_CONST (then every 30 s)."""

    def __init__(self, devs, args):
        self.dev = devs[0]
        self.decoder = Decoder(CP23_START, CP23_HEADER_LEN)
        self.start_time = time.monotonic()
        self.const_set = False
        self.next_req_const = 0.0
        self.fixed = {}                                         # "set" values: speed, pressure, discrete

    def data_frame(self, now):
        t = now - self.start_time
        data = bytearray(17)
        speed = int(abs((t % 20.0) - 10.0) * 100)              # 0..1000, triangle over 20 s
        distance = int(t) & 0xFFFF                              # grows by 1 a second
        pressure = int(50 + 40 * math.sin(t / 2.0))             # 10..90
        discrete = 1 << (int(t) % 16)                           # one walking bit a second
        speed = self.fixed.get("speed", speed)
        pressure = self.fixed.get("pressure", pressure)
        discrete = self.fixed.get("discrete", discrete)
        struct.pack_into(">H", data, 0, speed)
        struct.pack_into(">H", data, 2, distance)
        data[4] = int(t) & 0xFF
        struct.pack_into(">H", data, 8, pressure)
        struct.pack_into(">H", data, 11, discrete)
        return bytes(data)

    def tick(self, now, fault):
        dev = self.dev
        if fault == "cut":
            dev.write(encode_cp23(CP23_DATA, self.data_frame(now))[:CP23_HEADER_LEN + 5], True)
            return
        bad = fault == "badcs"
        if now >= self.next_req_const:
            dev.write(encode_cp23(CP23_REQUEST_CONST, struct.pack(">H", CP23_PROG_VERSION), bad))
            self.next_req_const = now + (30.0 if self.const_set else 1.0)
        dev.write(encode_cp23(CP23_DATA, self.data_frame(now), bad))

    def receive(self, dev, data, now):
        for header, payload, cs_ok in self.decoder.feed(data, now):
            command = header[1]
            if not cs_ok:
                say("RX %s BADCS command=%d" % (dev.link, command))
            elif command == CP23_SET_CONST and len(payload) >= 4:
                dps, dds = struct.unpack_from(">HH", payload, 0)
                self.const_set = True
                report(dev, "const", "SET_CONST dps=%d dds=%d" % (dps, dds))
            elif command == CP23_SYGNALS and len(payload) >= 2:
                report(dev, "signals", "SIGNALS brightness=%d" % payload[1])
            else:
                report(dev, "other", "command=%d data=%s" % (command, payload.hex()))


class Nitka17:
    """The UUTEP line, the same traffic on each of the panel's channels, a cycle every period."""

    def __init__(self, devs, args):
        self.devs = devs
        self.wagons = args.wagons
        self.decoders = {dev.link: Decoder(NITKA_START, NITKA_HEADER_LEN) for dev in devs}
        self.start_time = time.monotonic()
        self.ovo_state = 0
        self.panel_addresses = set()

    def cycle(self, now):
        t = now - self.start_time
        frames = []
        for w in range(1, self.wagons + 1):
            frames.append((w, COM_OVO_STATE, bytes([self.ovo_state])))
        for w in range(1, self.wagons + 1):
            temps = [(20 + w + k + int(t / 2)) % 100 for k in range(8)]
            frames.append((w, COM_TEMP_BUKS, b"".join(struct.pack("<H", v) for v in temps)))
        for w in range(1, self.wagons + 1):
            frames.append((w, COM_SENSOR_STATE, bytes([(int(t) + w + k) & 0xFF for k in range(8)])))
        # head OVIR: lead cabin = first wagon
        frames.append((ADDRESS_N43_FIRST, COM_GET_MANAGE_INFO, bytes([1, 0])))
        # the opposite panel's buttons, unless the panel under test has that address
        if ADDRESS_N43_LAST not in self.panel_addresses:
            frames.append((ADDRESS_N43_LAST, COM_SENSOR_STATE, bytes([0, 0])))
        frames.append((ADDRESS_N43_FIRST, COM_GIVE_SENSOR_STATE, b""))
        frames.append((ADDRESS_N43_LAST, COM_GIVE_SENSOR_STATE, b""))
        return frames

    def tick(self, now, fault):
        if fault == "cut":
            frame = encode_nitka(1, COM_OVO_STATE, bytes([self.ovo_state, 0, 0, 0]))[:NITKA_HEADER_LEN + 2]
            for dev in self.devs:
                dev.write(frame, True)
            return
        data = b"".join(encode_nitka(a, c, d, fault == "badcs") for a, c, d in self.cycle(now))
        for dev in self.devs:
            dev.write(data)

    def receive(self, dev, data, now):
        for header, payload, cs_ok in self.decoders[dev.link].feed(data, now):
            address, command = header[1], header[2]
            if not cs_ok:
                say("RX %s BADCS address=%d command=%d" % (dev.link, address, command))
            elif command == COM_SENSOR_STATE and len(payload) >= 1:
                self.panel_addresses.add(address)
                buttons = payload[0]
                if buttons:
                    self.ovo_state ^= buttons
                    say("RX %s OVO address=%d buttons=0x%02x ovo_state=0x%02x" % (dev.link, address, buttons, self.ovo_state))
                else:
                    report(dev, "ovo", "OVO address=%d buttons=0x00" % address)
            else:
                report(dev, "other", "address=%d command=%d data=%s" % (address, command, payload.hex()))


class Gps:
    """The GPS receiver: an RMC sentence every period; the train goes east from START at a steady speed."""
    START_LAT = 50 * 60 + 27.0   # minutes of latitude, north
    START_LON = 30 * 60 + 31.0   # minutes of longitude, east

    def __init__(self, devs, args):
        self.dev = devs[0]
        self.speed = args.speed
        self.start_time = time.monotonic()

    def sentence(self, now, fault):
        utc = time.gmtime()
        fields = [time.strftime("%H%M%S", utc) + ".00"]
        if fault == "nofix":
            fields += ["V", "", "", "", "", "", "", time.strftime("%d%m%y", utc), "", "", "N"]
        else:
            # one minute of longitude is 1852 m * cos(latitude)
            metres = self.speed / 3.6 * (now - self.start_time)
            lon = self.START_LON + metres / (1852.0 * math.cos(math.radians(self.START_LAT / 60)))
            lat_deg, lat_min = divmod(self.START_LAT, 60)
            lon_deg, lon_min = divmod(lon, 60)
            fields += ["A", "%02d%07.4f" % (lat_deg, lat_min), "N", "%03d%07.4f" % (lon_deg, lon_min), "E",
                       "%.2f" % (self.speed / 1.852), "90.0", time.strftime("%d%m%y", utc), "", "", "A"]
        body = "GPRMC," + ",".join(fields)
        cs = 0
        for c in body.encode():
            cs ^= c
        if fault == "badcs":
            cs ^= 0xFF
        return "$%s*%02X\r\n" % (body, cs)

    def tick(self, now, fault):
        line = self.sentence(now, fault)
        if fault == "cut":
            line = line[:20] + "\r\n"
        self.dev.write(line.encode())

    def receive(self, dev, data, now):
        pass


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the serial devices (CP23, UUTEP line).")
    parser.add_argument("mode", choices=["cp23", "nitka17", "gps"])
    parser.add_argument("--dev", action="append", help="device path to link to a pty (repeatable)")
    parser.add_argument("--fault", choices=FAULTS, default="none")
    parser.add_argument("--period", type=int, help="ms between sends (cp23 100, nitka17 500, gps 1000)")
    parser.add_argument("--wagons", type=int, default=4, help="nitka17: wagons on the line (1..12)")
    parser.add_argument("--speed", type=float, default=60.0, help="gps: speed of the train, km/h")
    args = parser.parse_args()

    if args.mode == "cp23":
        paths = args.dev or ["/dev/ttymxc1"]
        period = (args.period or 100) / 1000.0
    elif args.mode == "nitka17":
        paths = args.dev or ["/dev/ttymxc3", "/dev/ttymxc1"]
        period = (args.period or 500) / 1000.0
    else:
        paths = args.dev or ["/dev/ttymxc2"]
        period = (args.period or 1000) / 1000.0

    devs = []

    def stop(signum, frame):
        raise SystemExit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    try:
        for path in paths:
            dev = PtyDevice(path)
            devs.append(dev)
            say("LINK %s -> %s" % (path, dev.pty_name))
        device = {"cp23": Cp23, "nitka17": Nitka17, "gps": Gps}[args.mode](devs, args)
        fault = args.fault
        say("READY")

        stdin_open = True
        stdin_rest = b""
        next_tick = time.monotonic()
        while True:
            now = time.monotonic()
            if now >= next_tick:
                device.tick(now, fault)
                next_tick = now + period
            fds = [dev.master for dev in devs] + ([sys.stdin.fileno()] if stdin_open else [])
            ready, _, _ = select.select(fds, [], [], max(0.0, next_tick - time.monotonic()))
            for dev in devs:
                if dev.master in ready:
                    data = dev.read()
                    if data:
                        device.receive(dev, data, time.monotonic())
            if stdin_open and sys.stdin.fileno() in ready:
                # os.read, not readline: lines left in a read buffer would wait for the next select
                chunk = os.read(sys.stdin.fileno(), 4096)
                if not chunk:
                    stdin_open = False
                    continue
                *lines, stdin_rest = (stdin_rest + chunk).split(b"\n")
                words_list = [line.decode(errors="replace").split() for line in lines]
                if ["quit"] in [words[:1] for words in words_list]:
                    break
                for words in words_list:
                    if len(words) == 2 and words[0] == "fault" and words[1] in FAULTS:
                        fault = words[1]
                        say("FAULT %s" % fault)
                    if len(words) == 3 and words[0] == "set" and words[1] in ("speed", "pressure", "discrete") \
                            and words[2].isdigit() and hasattr(device, "fixed"):
                        device.fixed[words[1]] = int(words[2]) & 0xFFFF
                        say("SET %s %s" % (words[1], words[2]))
    finally:
        for dev in devs:
            dev.close()


if __name__ == "__main__":
    main()
