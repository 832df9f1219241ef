#!/usr/bin/env python3
# Stand-in for an STM32 controller started in its built-in UART bootloader (ST AN3155), the device
# that CDfuUartLoader loads firmware into (not a real chip): an STM32F40x (product ID 0x413,
# bootloader version 3.1) with 1 MB of flash at 0x08000000 in sectors 0-11 (4 x 16 KB, 64 KB,
# 7 x 128 KB), holding an old program (bytes 0x00) until erased.
# It opens a pseudo-terminal (the panel's UART) and leaves its line settings to the panel (stty).
# After 0x7F (autobaud) -> ACK it answers each command byte sent with its complement:
#   0x01 GET VERSION, 0x02 GET ID, 0x44 EXTENDED ERASE (sector numbers, or 0xFFFF: all),
#   or with a bootloader version below 3.0 (--version) 0x43 ERASE (sector numbers of one byte, or 0xFF: all),
#   0x31 WRITE MEMORY (into flash only; N+1 a multiple of 4; programming only clears bits, as flash does).
# A wrong complement or checksum, another command, or an address outside flash get NACK (0x1F).
#
# Usage: python3 stubs/stm32boot.py [--nack-write N]   (NACK the N-th and later WRITE MEMORY commands)
#                                    [--version HEX]    (bootloader version, e.g. 22 for 2.2; 31 if not given)
# Output (stdout): "PTY <path>", "READY", then a line per command ("GET_ID", "ERASE 0 1",
# "WRITE 08000000 16", "NACK WRITE", ...).
# Input (stdin): "dump ADDR LEN" (hex address, decimal length) -> "MEM ADDR <hex bytes>"; "quit".

import argparse
import os
import sys
import threading

ACK, NACK = 0x79, 0x1F
VERSION, PID = 0x31, 0x0413
FLASH_BASE = 0x08000000
SECTORS = [16 << 10] * 4 + [64 << 10] + [128 << 10] * 7
SECTOR_START = [sum(SECTORS[:i]) for i in range(len(SECTORS))]
flash = bytearray(sum(SECTORS))


def log(text):
    print(text, flush=True)


def xor(data):
    cs = 0
    for b in data:
        cs ^= b
    return cs


class Bootloader:
    def __init__(self, fd, nack_write, version):
        self.fd = fd
        self.nack_write = nack_write
        self.version = version
        self.writes = 0

    def get(self, n):
        data = b""
        while len(data) < n:
            data += os.read(self.fd, n - len(data))
        return data

    def send(self, *data):
        os.write(self.fd, bytes(data))

    def nack(self, why):
        log("NACK " + why)
        self.send(NACK)

    def run(self):
        while self.get(1)[0] != 0x7F:
            pass
        log("INIT")
        self.send(ACK)
        commands = {0x01: self.get_version, 0x02: self.get_id, 0x31: self.write}
        if self.version >= 0x30:
            commands[0x44] = lambda: self.erase(2)
        else:
            commands[0x43] = lambda: self.erase(1)
        while True:
            cmd, compl = self.get(2)
            if compl != cmd ^ 0xFF:
                self.nack("COMPLEMENT %02X %02X" % (cmd, compl))
            elif cmd not in commands:
                self.nack("COMMAND %02X" % cmd)
            else:
                commands[cmd]()

    def get_version(self):
        log("GET_VERSION")
        self.send(ACK, self.version, 0, 0, ACK)

    def get_id(self):
        log("GET_ID")
        self.send(ACK, 1, PID >> 8, PID & 0xFF, ACK)

    def erase(self, width):
        self.send(ACK)
        head = self.get(width)
        n = int.from_bytes(head, "big")
        if n == (1 << 8 * width) - 1:
            body = b""
            sectors = range(len(SECTORS))
        else:
            body = self.get(width * (n + 1))
            sectors = [int.from_bytes(body[i:i + width], "big") for i in range(0, len(body), width)]
        if self.get(1)[0] != xor(head + body) ^ (0xFF if head == b"\xff" else 0) or any(s >= len(SECTORS) for s in sectors):
            return self.nack("ERASE")
        for s in sectors:
            flash[SECTOR_START[s]:SECTOR_START[s] + SECTORS[s]] = b"\xff" * SECTORS[s]
        log("ERASE " + " ".join(str(s) for s in sectors))
        self.send(ACK)

    def write(self):
        self.writes += 1
        if self.nack_write and self.writes >= self.nack_write:
            return self.nack("WRITE")
        self.send(ACK)
        addr = self.get(5)
        offset = int.from_bytes(addr[:4], "big") - FLASH_BASE
        if addr[4] != xor(addr[:4]) or not 0 <= offset < len(flash):
            return self.nack("WRITE ADDRESS")
        self.send(ACK)
        n = self.get(1)[0] + 1
        data = self.get(n)
        if self.get(1)[0] != xor(bytes([n - 1]) + data) or n % 4 or offset + n > len(flash):
            return self.nack("WRITE DATA")
        for i, b in enumerate(data):
            flash[offset + i] &= b
        log("WRITE %08X %d" % (FLASH_BASE + offset, n))
        self.send(ACK)


def commands_from_stdin():
    for line in sys.stdin:
        words = line.split()
        if words[:1] == ["dump"] and len(words) == 3:
            addr = int(words[1], 16)
            offset = addr - FLASH_BASE
            log("MEM %08X %s" % (addr, flash[offset:offset + int(words[2])].hex().upper()))
        elif words[:1] == ["quit"]:
            os._exit(0)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--nack-write", type=int, default=0)
    parser.add_argument("--version", type=lambda v: int(v, 16), default=VERSION)
    args = parser.parse_args()
    master, slave = os.openpty()     # slave kept open: the panel may close and reopen it
    log("PTY " + os.ttyname(slave))
    threading.Thread(target=commands_from_stdin, daemon=True).start()
    log("READY")
    Bootloader(master, args.nack_write, args.version).run()


if __name__ == "__main__":
    main()
