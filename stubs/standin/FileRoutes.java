// Stand-in for the app's backend server: its file service. Serves an image by id (an uploaded one as it was
// stored, else a plain solid-colour PNG made from the id, so that each id shows as its own colour).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/fileManages/img/get.html", r -> image(s, r));
        s.route("/newsfile/img/get.html", r -> image(s, r));
    }

    static Object image(StandInServer s, StandInServer.Req r) throws IOException {
        String id = r.str("id", "0");
        byte[] stored = s.files.get(id);
        if (stored != null) {
            return StandInServer.raw("image/jpeg", stored);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return StandInServer.raw("image/png", out.toByteArray());
    }
}
