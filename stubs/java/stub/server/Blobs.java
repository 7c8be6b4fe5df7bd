// Stand-in for the classroom server: the bytes of the files it serves for download, made from the seed's description.
package stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A seed file entry is one of {"png": {"width": w, "height": h, "color": "#RRGGBB"}}, {"size": n} (n bytes, e.g. an
 * update package) or {"text": "...", "type": "text/html"}.
 */
final class Blobs {
  private Blobs() {
  }

  static byte[] bytes(JsonObject spec) throws IOException {
    if (spec.has("png")) {
      JsonObject p = spec.getAsJsonObject("png");
      String color = p.has("color") ? p.get("color").getAsString() : "#FFFFFF";
      return png(p.get("width").getAsInt(), p.get("height").getAsInt(), Integer.parseInt(color.substring(1), 16));
    }
    if (spec.has("size")) {
      byte[] b = new byte[spec.get("size").getAsInt()];
      for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + i / 256);
      return b;
    }
    return spec.has("text") ? spec.get("text").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0];
  }

  static String type(JsonObject spec, String path) {
    if (spec.has("type")) return spec.get("type").getAsString();
    if (spec.has("png")) return "image/png";
    if (spec.has("text")) return "text/plain; charset=utf-8";
    return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
  }

  /** A PNG of one colour: 8-bit RGB, no interlace. */
  static byte[] png(int width, int height, int rgb) throws IOException {
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
      byte[] row = new byte[1 + 3 * width];
      for (int x = 0; x < width; x++) {
        row[1 + 3 * x] = (byte) (rgb >> 16);
        row[2 + 3 * x] = (byte) (rgb >> 8);
        row[3 + 3 * x] = (byte) rgb;
      }
      for (int y = 0; y < height; y++) z.write(row);
    }
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    DataOutputStream h = new DataOutputStream(header);
    h.writeInt(width);
    h.writeInt(height);
    h.write(new byte[] {8, 2, 0, 0, 0});
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    chunk(out, "IHDR", header.toByteArray());
    chunk(out, "IDAT", pixels.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    DataOutputStream d = new DataOutputStream(out);
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    d.writeInt(data.length);
    d.write(t);
    d.write(data);
    d.writeInt((int) crc.getValue());
  }
}
