#!/usr/bin/env python3
"""Makes the app's placeholder art: one solid shape per image, or a short plain tone.

  placeholder_art.py image OUT.png WIDTH HEIGHT #RRGGBB [rect|circle|ring|triangle]
  placeholder_art.py tone OUT.wav HERTZ MILLISECONDS
"""
import math, struct, sys, wave, zlib


def image(path, w, h, colour, shape="rect"):
    r, g, b = (int(colour[i:i + 2], 16) for i in (1, 3, 5))
    rows = []
    for y in range(h):
        row = bytearray(b"\x00")
        for x in range(w):
            dx, dy = (x + 0.5) / w - 0.5, (y + 0.5) / h - 0.5
            d = math.hypot(dx, dy)
            inside = {"rect": True, "circle": d <= 0.5, "ring": 0.35 <= d <= 0.5,
                      "triangle": abs(dx) <= (dy + 0.5) / 2}[shape]
            row += bytes((r, g, b, 255)) if inside else bytes(4)
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


def tone(path, hertz, millis, rate=8000):
    frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * hertz * i / rate)))
                      for i in range(rate * millis // 1000))
    with wave.open(path, "wb") as f:
        f.setnchannels(1)
        f.setsampwidth(2)
        f.setframerate(rate)
        f.writeframes(frames)


if __name__ == "__main__":
    kind, out, *rest = sys.argv[1:]
    if kind == "image":
        image(out, int(rest[0]), int(rest[1]), rest[2], *(rest[3:4] or ["rect"]))
    else:
        tone(out, int(rest[0]), int(rest[1]))
