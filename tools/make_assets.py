#!/usr/bin/env python3
"""Writes the shipped game data into src/main/resources: units.dat, the stats of every kind, and
blank placeholder art, one plain colour per PNG, for every strip that Enemy.java loads. Run it from
the project's root after changing the table below or a strip in Enemy.java; commit what it writes."""
import colorsys, re, struct, zlib

# kind: (variant, health, lift, speed, range, attackPower, defense, ammo); speed in px a frame,
# range in px between the player's centre and the unit's x. A shooter attacks again as soon as an
# attack ends, which restarts its shot, so a shot reaches about 40 px: range stays at 60 or less.
# The three params are unused and 0.
UNITS = {
    1: (0, 6, 0, 2, 25, 3, 0, 0), 2: (1, 10, 0, 2, 12, 4, 1, 0), 3: (0, 3, 0, 2, 10, 1, 0, 0),
    4: (1, 16, 0, 2, 15, 4, 2, 0), 5: (0, 6, 0, 2, 60, 3, 0, 0), 6: (0, 16, 0, 2, 50, 4, 2, 0),
    7: (1, 10, 0, 2, 15, 5, 2, 0), 8: (2, 0, 2, 0, 0, 0, 0, 3), 9: (0, 6, 0, 2, 20, 0, 1, 0),
    10: (0, 8, 0, 2, 20, 0, 2, 0), 11: (2, 4, 2, 2, 6, 1, 0, 0), 12: (2, 3, 2, 3, 12, 1, 0, 0),
    13: (0, 5, 0, 2, 15, 2, 0, 0), 14: (0, 16, 0, 2, 60, 3, 2, 0), 15: (1, 16, 0, 2, 60, 4, 3, 0),
    16: (0, 12, 0, 2, 60, 5, 5, 0), 17: (0, 6, 0, 3, 20, 0, 0, 0), 18: (1, 14, 0, 2, 8, 6, 3, 0),
}
OUT = "src/main/resources/"

def png(name, frames, w, h, rgb):
    row = b"\0" + bytes(rgb) * (w * frames)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(OUT + name, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w * frames, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))

def colour(hue, value):
    return [round(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.7, value)]

names = re.search(r"unitNames = \{null, (.*?)\};", open("src/main/java/Game.java").read()).group(1)
names = re.findall(r'"(\w+)"', names)
enemy = open("src/main/java/Enemy.java").read()
png("fire.png", 3, 29, 34, (255, 140, 0))
parts = re.split(r"if\s*\(\s*kind == (\d+)\)\s", enemy)
for kind, block in zip(map(int, parts[1::2]), parts[2::2]):
    strips = dict((s, (int(w), int(h))) for s, w, h in re.findall(r'_(\w)\.png"\)?, (\d+), (\d+)\)', block))
    for strip, (w, h) in strips.items():
        frames = 3 if strip != "b" else 4 if kind in (5, 15) else 1
        value = {"w": 0.8, "a": 1.0, "e": 0.5, "b": 0.9}[strip]
        png("%s_%s.png" % (names[kind - 1], strip), frames, w, h, colour(kind / 18.0, value))
with open(OUT + "units.dat", "wb") as f:
    f.write(struct.pack(">H", len(UNITS)) + bytes(24))
    for kind in sorted(UNITS):
        v, hp, lift, speed, rng, power, defense, ammo = UNITS[kind]
        f.write(struct.pack(">12H", 0, v, hp, lift, speed, rng, power, defense, 0, 0, 0, ammo))
