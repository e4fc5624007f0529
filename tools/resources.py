#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: resmap14.bin (sprite
layouts, in the format of shared/sprites.md), resmap13.bin (plain one-colour PNG images) and
sound1.wav (silence). Run it from the project root: python3 tools/resources.py

Coordinates below are screen pixels of the 240x320 screen, top-left corner first. Every part
gets a source rect of its own in its image, so no two parts share one."""
import struct
import wave
import zlib

LIGHT, DARK, ACCENT, BRIGHT, ANIM_BG, ANIM_FG = range(6)
# One plain colour per image; ANIM_BG and ANIM_FG are only used by the main menu animations.
COLOURS = [0xE8DCB8, 0x2A3550, 0xC8553D, 0xF0C040, 0x46507A, 0x8890C8]
SIZE = 512
resources = []
sprites = {}


def entry(values):
    resources.append(values)
    return len(resources) - 1


def part(image, w, h, dx, dy):
    n = len(resources)
    return (entry([image, n % 256, n // 256, w, h]), dx, dy)


def at(image, x, y, w, h):
    """An image part that lands on (x, y) when its sprite is drawn at the screen centre."""
    return part(image, w, h, x - 120 + (w >> 1), y - 160 + (h >> 1))


def centred(image, w, h, dx=0, dy=0):
    return part(image, w, h, dx, dy)


def rect(x, y, w, h):
    return (entry([-1, 0, 0, 0, w, h]), x - 120 + (w >> 1), y - 160 + (h >> 1))


def sprite(c, g, *parts):
    sprites.setdefault(c, {}).setdefault(g, []).append(parts)


def grid(x, y, w, h, cols, rows, step_x, step_y):
    return [rect(x + step_x * (i % cols), y + step_y * (i // cols), w, h) for i in range(cols * rows)]


PANEL = rect(10, 50, 220, 220)
SOFT_KEYS = [rect(0, 292, 60, 28), rect(180, 292, 60, 28)]

# Category 0: main menu, wipes, help page, loading screen.
sprite(0, 0, at(DARK, 0, 240, 240, 80), rect(92, 256, 56, 48))
for k in range(8):
    sprite(0, 2, centred(ACCENT, 48, 40))
sprite(0, 3, centred(DARK, 12, 320, 0, 160))
sprite(0, 3, centred(ACCENT, 12, 320, 0, 160))
sprite(0, 7, rect(0, 8, 240, 20), rect(8, 32, 224, 262), rect(16, 42, 208, 242), rect(112, 33, 16, 8), rect(112, 285, 16, 8))
sprite(0, 7, centred(ACCENT, 16, 8))
sprite(0, 7, centred(ACCENT, 16, 8))
sprite(0, 8, rect(20, 236, 200, 12), rect(88, 120, 64, 64), rect(16, 256, 208, 56))
sprite(0, 8, centred(DARK, 200, 12))
sprite(0, 8, centred(BRIGHT, 200, 12))
for dx, dy in [(-16, -16), (16, -16), (16, 16), (-16, 16)]:
    sprite(0, 9, centred(ACCENT, 24, 24, dx, dy))
for k in range(8):
    sprite(0, 10, at(ANIM_BG, 0, 0, 240, 320), at(ANIM_FG, 40, k * 14 - 40, 160, 48))
for y in [60, 62, 64, 66, 64, 62]:
    sprite(0, 11, at(ANIM_BG, 0, 0, 240, 320), at(ANIM_FG, 40, y, 160, 48))

# Category 1: HUD, game menu and its panels, shops.
sprite(1, 0, at(DARK, 0, 0, 240, 40), at(BRIGHT, 44, 6, 100, 8), at(BRIGHT, 44, 18, 100, 8), at(BRIGHT, 44, 30, 100, 6),
       at(LIGHT, 176, 4, 28, 28), at(LIGHT, 208, 4, 28, 28),
       rect(4, 4, 36, 36), rect(44, 6, 100, 8), rect(44, 18, 100, 8), rect(44, 30, 100, 6),
       rect(0, 292, 48, 28), rect(192, 292, 48, 28), rect(176, 4, 28, 28), rect(208, 4, 28, 28),
       *[rect(55 + 34 * i, 288, 28, 28) for i in range(4)],
       rect(148, 8, 24, 24), rect(176, 48, 48, 16), rect(160, 66, 76, 17))
sprite(1, 0, centred(ACCENT, 48, 28))
sprite(1, 0, centred(ACCENT, 48, 28))
sprite(1, 0, centred(ACCENT, 36, 36))
for k in range(4):
    sprite(1, 0, centred(BRIGHT, 24, 6 * k + 6, 0, 9 - 3 * k))
for k in range(6):
    tabs = [rect(6 + 38 * i, 8, 36, 36) for i in range(6)] if k == 0 else []
    sprite(1, 1, at(DARK, 0, 0, 240, 320), at(BRIGHT, 4 + 38 * k, 6, 40, 40), *([PANEL] + tabs + SOFT_KEYS if k == 0 else []))
sprite(1, 2, at(LIGHT, 10, 50, 220, 220), at(BRIGHT, 20, 74, 200, 8), at(BRIGHT, 20, 104, 200, 8), at(BRIGHT, 20, 134, 200, 8),
       *[at(DARK, 20, 152 + 22 * i, 100, 14) for i in range(5)],
       PANEL, rect(20, 58, 200, 14), rect(20, 74, 200, 8), rect(20, 88, 200, 14), rect(20, 104, 200, 8),
       rect(20, 118, 200, 14), rect(20, 134, 200, 8), *[rect(130, 152 + 22 * i, 90, 14) for i in range(5)])
SLOTS = grid(26, 58, 40, 36, 4, 3, 48, 42)
sprite(1, 3, at(LIGHT, 10, 50, 220, 220), PANEL, *SLOTS, rect(130, 186, 90, 18), rect(20, 186, 100, 18), rect(20, 208, 200, 56))
sprite(1, 3, centred(BRIGHT, 36, 32))
sprite(1, 3, centred(DARK, 36, 32))
sprite(1, 4, at(LIGHT, 10, 50, 220, 220), PANEL, *grid(20, 58, 184, 24, 1, 4, 0, 26), rect(208, 58, 12, 102), rect(20, 170, 200, 92))
sprite(1, 4, centred(BRIGHT, 184, 24))
sprite(1, 5, at(LIGHT, 10, 50, 220, 220), PANEL, *SLOTS, rect(20, 186, 200, 18), rect(20, 208, 200, 56))
for k in range(12):
    sprite(1, 5, centred(ACCENT, 32, 32))
    sprite(1, 5, centred(DARK, 32, 32))
for k in range(12):
    sprite(1, 6, centred(BRIGHT if k < 6 else LIGHT, 32, 32))
sprite(1, 8, centred(DARK, 8, 8))
sprite(1, 8, centred(DARK, 8, 8))
sprite(1, 8, centred(DARK, 140, 96), *grid(60, 118, 120, 24, 1, 3, 0, 28))
sprite(1, 9, centred(DARK, 200, 44), rect(30, 150, 180, 20))
sprite(1, 10, centred(ACCENT, 48, 16))
for k in range(14):
    sprite(1, 11, centred(ACCENT, 24, 24) if k < 8 else centred(ACCENT, 36, 36))
for k in range(5):
    sprite(1, 12, centred(ACCENT if k < 4 else DARK, 28, 28))
sprite(1, 13, at(LIGHT, 0, 0, 240, 320), *[at(DARK, 20 + 52 * (i % 4), 36 + 52 * (i // 4), 44, 44) for i in range(8)],
       rect(130, 8, 100, 18), *grid(20, 36, 44, 44, 4, 2, 52, 52), rect(20, 140, 200, 18), rect(20, 160, 200, 18),
       rect(20, 182, 200, 70), rect(20, 258, 200, 10), *SOFT_KEYS)
sprite(1, 14, centred(ACCENT, 56, 24))
sprite(1, 14, centred(ACCENT, 56, 24))
sprite(1, 15, PANEL, *grid(40, 80, 160, 28, 1, 3, 0, 44))
sprite(1, 15, rect(10, 52, 220, 18), rect(14, 72, 212, 194), rect(22, 80, 196, 178), rect(112, 73, 16, 6), rect(112, 259, 16, 6))
sprite(1, 15, centred(ACCENT, 16, 6))
sprite(1, 15, centred(ACCENT, 16, 6))
sprite(1, 16, at(LIGHT, 0, 0, 240, 320), *[at(BRIGHT, 40, 90 + 40 * i, 160, 30) for i in range(4)], *grid(40, 90, 160, 30, 1, 4, 0, 40))

# Category 3: key sprites; KEY_OK has a bar of three buttons.
sprite(3, 0, centred(ACCENT, 40, 20))
sprite(3, 0, centred(ACCENT, 40, 20))
sprite(3, 1, centred(ACCENT, 20, 12))
sprite(3, 2, centred(ACCENT, 20, 12))
sprite(3, 3, centred(DARK, 120, 60), rect(60, 130, 120, 60), *grid(64, 134, 36, 52, 3, 1, 38, 0))

# Category 5: choice wheel (screen 5), item list (screens 6 and 7), confirm dialog (screen 13).
filler = rect(0, 0, 1, 1)
sprite(5, 0, *([filler] * 25), rect(60, 100, 120, 120), rect(10, 40, 220, 240))
for k in range(4):
    d = 20 + 12 * k
    sprite(5, 2, centred(DARK, 100 + 20 * k, 100 + 20 * k),
           rect(100, 140 - d, 40, 40), rect(100 - d, 140, 40, 40), rect(100, 140 + d, 40, 40), rect(100 + d, 140, 40, 40))
for k in range(3):
    off = 70 * k
    sprite(5, 3, at(DARK, 20, 50 + off, 200, 220), *grid(30, 60 + off, 170, 24, 1, 4, 0, 26),
           rect(206, 60 + off, 10, 102), rect(30, 172 + off, 186, 88))
sprite(5, 5, centred(DARK, 180, 100), rect(40, 122, 160, 20), rect(40, 160, 70, 28), rect(130, 160, 70, 28))
for k in range(3):
    sprite(5, 7, centred(BRIGHT, 44 + 2 * k, 44 + 2 * k))
sprite(5, 8, centred(LIGHT, 40, 40))
for k in range(8):
    sprite(5, 9, centred(DARK if k < 4 else ACCENT, 28, 14))

# Category 6: digit fonts 0..7 ('0'..'9', '/', '+', '-'), drawn from their top-left corner.
for f, (w, h) in enumerate([(7, 7), (5, 7), (7, 10), (4, 5), (4, 5), (10, 14), (10, 14), (16, 17)]):
    for k in range(13):
        sprite(6, f, centred(ACCENT, w - 1, h, (w - 1) >> 1, h >> 1))

# Category 7: text frame tiles, drawn from their top-left corner.
for k in range(4):
    sprite(7, 0, centred(DARK, 4, 4, 2, 2))
sprite(7, 0, centred(DARK, 28, 3, 14, 1))
sprite(7, 0, centred(DARK, 3, 22, 1, 11))

# Category 9: the selection trail, head first.
for s in [10, 8, 6]:
    sprite(9, 0, centred(ACCENT if s == 10 else BRIGHT, s, s))

# Category 10: maps with their places, and the marker animation.
for places in [[(40, 80), (150, 120), (90, 200)], [(60, 100), (170, 180), (110, 230)]]:
    sprite(10, 0, centred(LIGHT, 200, 200), *[at(DARK, x, y, 24, 24) for x, y in places], *[rect(x, y, 24, 24) for x, y in places])
for s in [8, 12, 16]:
    sprite(10, 1, centred(ACCENT, s, s))


def shorts(values):
    return struct.pack('>%dh' % len(values), *values)


def png(colour):
    row = b'\x00' + bytes([colour >> 16, (colour >> 8) & 255, colour & 255]) * SIZE
    chunks = [(b'IHDR', struct.pack('>IIBBBBB', SIZE, SIZE, 8, 2, 0, 0, 0)), (b'IDAT', zlib.compress(row * SIZE, 9)), (b'IEND', b'')]
    return b'\x89PNG\r\n\x1a\n' + b''.join(struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d)) for t, d in chunks)


out = [shorts([len(resources)])] + [shorts([len(r)] + r) for r in resources]
out.append(shorts([max(sprites) + 1]))
for c in range(max(sprites) + 1):
    groups = sprites.get(c, {})
    out.append(shorts([max(groups) + 1 if groups else 0]))
    for g in range(max(groups) + 1 if groups else 0):
        out.append(shorts([len(groups.get(g, []))]))
        for s in groups.get(g, []):
            out.append(shorts([3 * len(s)] + [v for p in s for v in p]))
with open('src/main/resources/resmap14.bin', 'wb') as f:
    f.write(b''.join(out))
with open('src/main/resources/resmap13.bin', 'wb') as f:
    f.write(shorts([len(COLOURS), len(COLOURS)]))
    for i, colour in enumerate(COLOURS):
        data = png(colour)
        f.write(shorts([i]) + struct.pack('>i', len(data)) + data)
with wave.open('src/main/resources/sound1.wav', 'wb') as w:
    w.setnchannels(1)
    w.setsampwidth(1)
    w.setframerate(8000)
    w.writeframes(b'\x80' * 800)
