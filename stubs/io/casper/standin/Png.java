// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in helper: writes the placeholder images the stand-in serves (Imoji stickers, snap tags,
 * seeded photos) as RGB PNG files.
 */
public final class Png {

    private Png() {
    }

    /**
     * @param rgb width * height pixels, row by row, as 0xRRGGBB
     */
    static byte[] encode(int width, int height, int[] rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, rgb, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A rectangle of one colour. */
    public static byte[] solid(int width, int height, int rgb) throws IOException {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        return encode(width, height, pixels);
    }
}
